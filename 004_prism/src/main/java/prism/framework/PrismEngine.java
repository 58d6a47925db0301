package prism.framework;

import prism.Prism;

/**
 * runs tasks
 */
public class PrismEngine {

	/**
	 * runs the task unless it is done already (state 4)
	 */
	public static void runTask(PrismTask task) {
		if (task.getState() == 4)
			return;
		task.setState(2);
		try {
			task.run();
		} catch (RuntimeException e) {
			task.setState(3);
			throw e;
		}
		task.setState(4);
		Prism.getInstance().setPrismTask(task);
	}

	/**
	 * runs the tasks in order; a task that fails keeps a null result
	 */
	public void runBatch(PrismTask[] tasks) {
		for (int i = 0; i < tasks.length; i++) {
			try {
				runTask(tasks[i]);
			} catch (RuntimeException e) {
				System.out.println("Task " + tasks[i].getName() + " failed: " + e.getMessage());
			}
		}
	}
}
