package ca.ut.msrg.prism.views;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/**
 * Registered by ProjectView for POST_CHANGE: each workspace delta is visited by a new DeltaPrinter.
 * The visit runs on the UI thread, since the printer opens dialogs and views, and waits for it,
 * since the delta is valid only during this call.
 */
public class MyResourceChangeReporter implements IResourceChangeListener {

	public void resourceChanged(final IResourceChangeEvent event) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					event.getDelta().accept(new DeltaPrinter());
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
