/*
 * Lists the workspace projects in a table and lets the user load one into Prism. The table shows
 * the workspace root through the workbench content and label providers, mirrors the page
 * selection, and registers a resource listener for post-change events. Double-click, "Load
 * Project" and "Reload Project" each pass the first selected project to Util.loadSelectedProject;
 * reload first removes the project's stored repository. dispose removes both listeners and writes
 * the running project's repository back to storage.
 */
package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.IStorage;
import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

public class ProjectView extends ViewPart implements ISelectionListener {
	private TableViewer viewer;
	private Action markerAction;
	private IFile newFile;
	private Action addAction;
	private Action runAction;
	private Action searchAction;

	private ArrayList projectList;
	private ViewPart thispart = this;
	private IResourceChangeListener resourceListener;

	/**
	 * The viewer must exist before selectionChanged runs, because that call sets the viewer's
	 * selection. makeActions must run before the refresh handler and context menu are hooked, or
	 * they would get null actions.
	 */
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL);
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// Removed again in dispose and in handleDispose.
		getSite().getPage().addSelectionListener(this);

		// this on is for updating when new file comes in.
		resourceListener = new MyResourceChangeReporter();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				resourceListener, IResourceChangeEvent.POST_CHANGE);
		// Applies the current page selection right away, since the listener reports only later
		// changes.
		selectionChanged(this, getSite().getPage().getSelection());

		makeActions();

		// The workbench Refresh command runs the reload action on the selected project.
		getViewSite().getActionBars().setGlobalActionHandler(
				ActionFactory.REFRESH.getId(), addAction);
		hookContextMenu();
		hookDoubleClickAction();
	}

	private void makeActions() {
		// Uses only the first selected element and does nothing unless it is a project. A
		// repository stored under the project's name is cleared before the project is loaded
		// again.
		addAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				if (obj instanceof IProject) {

					IProject myProject = (IProject) obj;
					System.out.println("myProject=" + myProject.getName());
					PrismRepository repository = PrismUI.getInstance().getStorage().load(myProject.getName());
					if (repository != null) repository.removeRepo(myProject.getName());
					Util.loadSelectedProject(myProject, viewer.getControl()
							.getShell());

				}
			}
		};
		addAction.setText("Reload Project");
		addAction.setToolTipText("Refresh the current project");

		// Loads the first selected project without clearing its stored repository first.
		runAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				if (obj instanceof IProject) {
					IProject myProject = (IProject) obj;
					Util.loadSelectedProject(myProject, viewer.getControl()
							.getShell());
				}
			}
		};
		runAction.setText("Load Project");
		runAction.setToolTipText("Load the current project");

	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens and rebuilt by fillContextMenu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ProjectView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(runAction);
		manager.add(new Separator("Additions"));
		manager.add(addAction);

	}

	private void hookDoubleClickAction() {
		// Double-click does the same as "Load Project", but also prints the project name.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				if (obj instanceof IProject) {
					IProject myProject = (IProject) obj;
					System.out.println("myProject=" + myProject.getName());
					Util.loadSelectedProject(myProject, viewer.getControl()
							.getShell());
				}
			}
		});
	}

	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * For a workspace input it returns that workspace's projects; any other input gives a
		 * single placeholder string.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof IWorkspace) {
				IWorkspace workspace = (IWorkspace) parent;
				return workspace.getRoot().getProjects();
			} else {
				return new String[] { "Please add a project here." };
			}
		}
	}

	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		/**
		 * Projects show their name; every other element uses LabelProvider's text.
		 */
		public String getColumnText(Object obj, int index) {
			if (obj instanceof IProject) {
				return ((IProject) obj).getName();
			}
			return getText(obj);
		}

		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		/**
		 * Projects get the workbench shared project icon, turned into an Image through JDT's
		 * descriptor registry. Any other element gets the shared "IMG_OBJ_ELEMENTS" image.
		 */
		public Image getImage(Object obj) {
			if (obj instanceof IProject) {
				IProject project = (IProject) obj;
				ISharedImages images = JavaPlugin.getDefault().getWorkbench()
						.getSharedImages();
				return JavaPlugin.getImageDescriptorRegistry().get(
						images.getImageDescriptor(ISharedImages.IMG_OBJ_PROJECT));

			} else {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						"IMG_OBJ_ELEMENTS");
			}
		}
	}

	/**
	 * Copies a selection made in another part of the page into this table.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection sel) {
		viewer.setSelection(sel);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * The view stops following the page selection and workspace changes. The running project's
	 * stored entry is removed and then written again from the repository, and the storage is
	 * closed. When no project is running, nothing is saved or closed.
	 */
	public void dispose() {

		System.out.println("Saving projects");
		getSite().getPage().removeSelectionListener(this);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(
				resourceListener);
		IStorage database = PrismUI.getInstance().getStorage();
		if (PrismUI.getInstance().getRepository().getRunningProject() != null) {
			database.remove(PrismUI.getInstance().getRepository()
					.getRunningProject());
			database.puts(PrismUI.getInstance().getRepository()
					.getRunningProject(), PrismUI.getInstance().getRepository());
			database.close();
		}
	}

	/**
	 * Hides this view from its page and stops following the page selection.
	 */
	public void handleDispose() {
		this.getSite().getPage().hideView(this);
		getSite().getPage().removeSelectionListener(this);
	}

}
