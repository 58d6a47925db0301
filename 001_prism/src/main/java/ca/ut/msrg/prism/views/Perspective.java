package ca.ut.msrg.prism.views;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The Prism perspective (IPerspectivePlugin.TEST_PERSPECTIVE_ID): the queries and the projects on
 * the left of the editor area, the footprints and the ranks below it.
 */
public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea);
		left.addView("ca.ut.msrg.prism.views.TaskFingerprintView");
		left.addView("org.eclipse.jdt.ui.PackageExplorer");
		left.addView("ca.ut.msrg.prism.views.ProjectView");
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.6f, editorArea);
		bottom.addView("ca.ut.msrg.prism.views.FootPrintView");
		bottom.addView("ca.ut.msrg.prism.views.RankingView");
		layout.addShowViewShortcut("ca.ut.msrg.prism.views.TaskFingerprintView");
		layout.addShowViewShortcut("ca.ut.msrg.prism.views.FootPrintView");
		layout.addShowViewShortcut("ca.ut.msrg.prism.views.RankingView");
		layout.addShowViewShortcut("ca.ut.msrg.prism.views.ProjectView");
	}
}
