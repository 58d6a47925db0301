/*
 * Opens the selected project in Prism from a pop-up menu. It hands the first selected element to
 * Util.loadSelectedProject with a new Shell and switches the workbench to the Prism perspective.
 * It then titles the active window "Prism - <project>" and sets the Prism logo.
 */
package ca.ut.msrg.prism.popup.actions;

import ca.ut.msrg.prism.views.PrismImages;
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

public class Load implements IObjectActionDelegate {

	private IProject project;

	public Load() {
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
		
		// The casts require the action to be an ObjectPluginAction and the first selected element
		// to be an IProject; other input throws ClassCastException.
		ObjectPluginAction act = (ObjectPluginAction)action;
		ISelection selection = act.getSelection();
		StructuredSelection selected = (StructuredSelection)selection;
		IProject p = (IProject)selected.getFirstElement();
		Shell shell = new Shell();
		Util.loadSelectedProject(p, shell);
		IWorkbench workbench = PlatformUI.getWorkbench();
		try {
			workbench.showPerspective("ca.ut.msrg.prism.views.Perspective", workbench.getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
		// Runs even when the perspective switch failed, since that exception is only printed.
		workbench.getActiveWorkbenchWindow().getShell().setText("Prism - " + p.getName());		
		workbench.getActiveWorkbenchWindow().getShell().setImage(PrismImages.getInstance().prismlogo);
		
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {		
		
	}

}
