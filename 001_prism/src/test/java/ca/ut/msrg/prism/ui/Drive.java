package ca.ut.msrg.prism.ui;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Startup extension of the test fragment (eclipse/test): with -Dca.ut.msrg.prism.test=LOG it runs
 * the in-Eclipse tests on the UI thread (with -Dca.ut.msrg.prism.test.restart=true those of the
 * second start), writes the results and a last "done" line to LOG, and closes the workbench. Message dialogs that open meanwhile are logged and closed, so a failing job
 * cannot hang the run.
 */
public class Drive implements IStartup {

	static PrintWriter log;

	/** What the message dialogs closed by the watcher said. */
	static StringBuffer dialogs = new StringBuffer();

	public void earlyStartup() {
		String file = System.getProperty("ca.ut.msrg.prism.test");
		if (file == null)
			return;
		final Display display = PlatformUI.getWorkbench().getDisplay();
		try {
			log = new PrintWriter(new FileWriter(file), true);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				watchDialogs(display);
				Result r = Boolean.getBoolean("ca.ut.msrg.prism.test.restart") ? JUnitCore.runClasses(RestartJobs.class)
						: JUnitCore.runClasses(PluginJobs.class, PluginRules.class, QueryJobs.class);
				for (Failure f : r.getFailures())
					log.println("FAIL " + f.getTestHeader() + ": " + f.getMessage() + "\n" + f.getTrace());
				log.println("done: " + r.getRunCount() + " tests, " + r.getFailureCount() + " failed");
				display.timerExec(3000, new Runnable() {
					public void run() {
						PlatformUI.getWorkbench().close();
					}
				});
			}
		});
	}

	static void watchDialogs(final Display display) {
		display.timerExec(500, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (s.isVisible() && s.getData() instanceof MessageDialog) {
						String text = s.getText() + ":" + labels(s);
						dialogs.append(text + "\n");
						log.println("dialog " + text);
						((MessageDialog) s.getData()).close();
					}
				display.timerExec(500, this);
			}
		});
	}

	static String labels(Composite c) {
		String text = "";
		for (Control child : c.getChildren())
			if (child instanceof Label)
				text += " " + ((Label) child).getText();
			else if (child instanceof Composite)
				text += labels((Composite) child);
		return text;
	}
}
