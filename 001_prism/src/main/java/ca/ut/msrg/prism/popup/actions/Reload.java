/*
 * Reloads the selected project from a pop-up menu. It drops the project's own repository entry
 * from its stored settings, loads the project again through Util.loadSelectedProject, switches to
 * the Prism perspective and refreshes the views for that project name. Unlike Load, it leaves the
 * window title and image unchanged.
 */
package ca.ut.msrg.prism.popup.actions;

import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;
import ca.ut.msrg.prism.views.Util;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.ObjectPluginAction;

public class Reload implements IObjectActionDelegate {

	private IProject project;

	public Reload() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		ObjectPluginAction act = (ObjectPluginAction)action;
		ISelection selection = act.getSelection();
		StructuredSelection selected = (StructuredSelection)selection;
		// The casts require an ObjectPluginAction whose first selected element is an IProject;
		// other input throws ClassCastException.
		IProject p = (IProject)selected.getFirstElement();
		// Removed first from the project's own stored repository, so hasRepo reports false for this
		// project while Util.loadSelectedProject runs.
		PrismRepository repository = PrismUI.getInstance().getStorage().load(p.getName());
		// load can return null, for example when FileDB finds no settings file for the project,
		// and then there is nothing to remove.
		if (repository != null) repository.removeRepo(p.getName());
		Shell shell = new Shell();
		Util.loadSelectedProject(p, shell);
		IWorkbench workbench = PlatformUI.getWorkbench();
		try {	
			workbench.showPerspective("ca.ut.msrg.prism.views.Perspective", workbench.getActiveWorkbenchWindow());
			// Reached only when the perspective switch succeeds; on failure the views are not
			// updated.
			Util.setDisplay(p.getName());
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {		
		
	}

}
