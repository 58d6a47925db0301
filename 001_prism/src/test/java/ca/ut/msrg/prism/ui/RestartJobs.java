package ca.ut.msrg.prism.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.ut.msrg.prism.PrismPlugin;
import ca.ut.msrg.prism.PrismUI;

import java.io.File;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Run by Drive in the second Eclipse of eclipse/test, on the workspace that the first one closed
 * with demo loaded and the queries of QueryJobs saved.
 */
public class RestartJobs {

	@Test
	public void reopensTheLastProject() throws Exception {
		QueryJobs.page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		assertTrue(new File(PrismPlugin.getDefault().getPreferenceStore().getString("workingdir"), "demo.settings").isFile());
		assertEquals("demo", PrismUI.getInstance().getRepository().getRunningProject());
		assertEquals("Prism - demo", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getText());
		Tree tasks = QueryJobs.tasks();
		assertEquals("ranks", QueryJobs.select(tasks, "ranks"));
		QueryJobs.select(tasks, "kept");
		PluginJobs.menu(tasks, "Run");
		assertEquals("void p.A.run()", QueryJobs.footprints().getItem(0).getText());
	}
}
