/*
 * Shows the running project's search queries (PrismTask) and rank queries (MiningConfig), both
 * taken from the shared PrismRepository, as a tree whose roots each have one text child.
 * createPartControl builds the TreeViewer with the nested content and label providers, registers
 * the view as a page selection listener, creates the actions, hooks the context menu and
 * double-click, loads the default project and then sets the repository as input. Each action reads
 * the viewer's current selection, then either opens a SearchDialog or RankDialog or runs
 * Util.doSearch or Util.doRanking inside a progress dialog, and refreshes the tree afterwards.
 */
package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

import pam.MiningConfig;

import prism.Prism;
import prism.framework.PrismFingerprint;
import prism.framework.PrismTask;

/**
 * Workbench view listing the search queries and rank queries of the
 * running Prism project, with actions to create, edit, delete and run them.
 */

@SuppressWarnings("restriction")
public class TaskFingerprintView extends ViewPart implements ISelectionListener {

	private TreeViewer viewer;
	private Action newAction;
	private Action newrank;
	private Action doubleClickAction;
	private Action deleteAction;
	private Action editTaskAction;
	private Action runAction;
	private Action advisorAction;
	/**
	 * Holds the first selected root element when Run is chosen, so the progress runnable created
	 * afterwards can read it.
	 */
	private Object currentTask;
	/**
	 * Fetched once when the view is constructed; the actions and providers fetch the repository
	 * from PrismUI again instead of using this field.
	 */
	private PrismRepository repository = PrismUI.getInstance().getRepository();
	private PrismFingerprint[] fingerprints;
	/**
	 * The content provider class is responsible for
	 * providing objects to the view. It can wrap
	 * existing objects in adapters or simply return
	 * objects as-is. These objects may be sensitive
	 * to the current input of the view, or ignore
	 * it and always show the same content
	 * (like Task List, for example).
	 */


	class ViewContentProvider implements ITreeContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		
		public void dispose() {
		}
		
		/**
		 * Roots exist only when the input is a PrismRepository with a running project: all
		 * non-null queries first, then all non-null configs, so two queries and one config give
		 * three roots in that order; any other input, or no running project, gives an empty tree.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof PrismRepository) {
				Vector<Object> result = new Vector<Object>();

				PrismRepository repo = (PrismRepository) parent;
				if (repo.getRunningProject() != null) {
					PrismTask[] ts = ((PrismRepository) parent).getAllQueries();

					for (PrismTask t : ts) {
						if (t != null) {
							result.add(t);
						}
					}
					
					MiningConfig[] cfgs = ((PrismRepository) parent).getAllConfigs();
					
					for (MiningConfig c : cfgs) {
						if (c != null) {
							result.add(c);
						}
					}
				}

				// The Vector is copied into a plain array because the viewer expects Object[].
				Object[] os = new Object[result.size()];
				result.copyInto(os);
				return os;
			}
			return new String[] {};
		}
		
		/**
		 * A task's only child is its query string, looked up in the repository by task name, and a
		 * config's only child is its toString text; any other element, including those strings,
		 * returns null and so becomes a leaf.
		 */
		public Object[] getChildren(Object parentElement) {
			
			IStructuredSelection ssel = (IStructuredSelection) viewer
					.getSelection();
			
			Object obj = ssel.getFirstElement();
			
			if (obj instanceof PrismTask) {
				PrismTask task = (PrismTask) obj;
			}
			
			// The repository case only applies if the repository itself is asked for children; as
			// input it is served by getElements.
			if (parentElement instanceof PrismRepository) {
				return ((PrismRepository) parentElement).getAllQueries();
			} else if (parentElement instanceof PrismTask) {
				PrismTask t = (PrismTask) parentElement;
				return new String[] { PrismUI.getInstance().getRepository()
						.getQueryString(t.getName()) };
			} else if (parentElement instanceof MiningConfig) {
				return new String[] { ((MiningConfig) parentElement)
						.toString() };
			}
			
			return null; // means no children
		}
		
		/**
		 * Every element other than the repository, including the string children, reports the
		 * current repository as its parent.
		 */
		public Object getParent(Object element) {
			if (element instanceof PrismRepository) {
				return ((PrismRepository) element).getAllQueries();
			} else {
				return PrismUI.getInstance().getRepository();
			}
		}

		/**
		 * Derived from getChildren, so tasks and configs always report children and strings never
		 * do; each call also reads the viewer selection inside getChildren.
		 */
		public boolean hasChildren(Object element) {

			if (getChildren(element) != null) {
				return true;
			}

			return false;
		}
	}
	
	class ViewLabelProvider extends LabelProvider {

		@Override
		public String getText(Object obj) {
			
			// The string children fall through to toString, which shows the query text or the
			// config description.
			if (obj instanceof PrismTask) {
				return ((PrismTask)obj).getName();
			}
			
			if (obj instanceof MiningConfig) {
				return ((MiningConfig)obj).name;
			}
			
			if (obj instanceof PrismRepository) {
				return PrismUI.getInstance().getRepository().getRunningProject();
			}
			
			// The null check must come before toString, which would otherwise throw.
			if (obj == null) {
				return "";
			}
			
			return obj.toString();
		}
		
		/**
		 * Tasks, configs and text children each get their own icon; anything else gets none.
		 */
		public Image getImage(Object obj) {

			if (obj instanceof PrismTask) {
				return PrismImages.getInstance().atomicquery;
			}
				
			if (obj instanceof MiningConfig) {
				return PrismImages.getInstance().rankquery;
			}
				
			if (obj instanceof String) {
				return PrismImages.getInstance().text;
			}

			return null;
		}
	}

	/**
	 * The constructor.
	 */
	
	public TaskFingerprintView() {
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	
	public void createPartControl(Composite parent) {
		// SWT.MULTI allows several items to be selected, which the delete action walks over path
		// by path.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		
		// The view is registered first and then handed the page's current selection, so it also
		// sees the state from before it existed.
		getSite().getPage().addSelectionListener(this);
		selectionChanged(this, getSite().getPage().getSelection());
		
		makeActions(parent);
		hookContextMenu();
		hookDoubleClickAction();

		// The default project must be loaded before refresh, because getElements shows nothing
		// while no project is running.
		Util.loadDefaultProject();
		
		Util.setDisplay(PrismUI.getInstance().getRepository().getRunningProject());
		
		refresh();
		
	}

	private void makeActions(final Composite composite) {
		newAction = new Action() {
			public void run() {
				// Without a running project, an error dialog is shown and no dialog is opened.
				if (PrismUI.getInstance().getRepository().getRunningProject() == null) {
					MessageDialog.openError(viewer.getControl().getShell(), "Error", "No projects are loaded into Prism.");
					return;
				}
				SearchDialog dialog = new SearchDialog(viewer.getControl().getShell());
				dialog.newquery();
				// open blocks until the dialog closes; the tree is then refreshed and Prism saved,
				// whether the dialog was confirmed or cancelled.
				dialog.open();
				viewer.refresh();
				Prism.getInstance().save();
			}
		};
		newAction.setText("New search query");
		newAction.setToolTipText("Find elements with new settings.");

		newrank = new Action() {
			public void run() {
				if (PrismUI.getInstance().getRepository().getRunningProject() == null) {
					MessageDialog.openError(viewer.getControl().getShell(), "Error", "No projects are loaded into Prism.");
					return;
				}
				RankDialog dialog = new RankDialog(viewer.getControl().getShell());
				dialog.newquery();
				dialog.open();
				viewer.refresh();
				Prism.getInstance().save();
			}
		};
		newrank.setText("New rank query");
		newrank.setToolTipText("Rank all elements with new settings.");
	
		
		deleteAction = new Action() {
			public void run() {
				PrismRepository repository = PrismUI.getInstance().getRepository();
				TreeSelection ts = (TreeSelection) viewer.getSelection();
				
				// The first segment of a path is always a root, so selecting a query's text child
				// deletes the owning query or config.
				for (TreePath path : ts.getPaths()) {
					if (path.getFirstSegment() instanceof PrismTask) {
						String name = ((PrismTask)path.getFirstSegment()).getName();
						repository.removeQuery(name);
						
						// The deleted query's name is also removed from every config's groups, so
						// rank queries no longer refer to it.
						for (MiningConfig c : repository.getAllConfigs()) {
							if (c.groups != null && c.groups.keySet().contains(name)) {
								 c.groups.keySet().remove(name);
							}
						}
					}
					
					if (path.getFirstSegment() instanceof MiningConfig) {
						repository.removeConfig(((MiningConfig)path.getFirstSegment()).name);
					}
				}
					
				// Unlike the create actions, delete does not call Prism.getInstance().save().
				viewer.refresh();	
			}
		};
		deleteAction.setText("Delete");
		deleteAction.setToolTipText("Delete current seleted item");

		editTaskAction = new Action() {
			public void run() {
				TreeSelection ts = (TreeSelection) viewer.getSelection();
				TreePath[] tPaths = ts.getPaths();

				// Only the first selected path is edited; a MiningConfig root opens a RankDialog,
				// and anything else opens a SearchDialog.
				Object obj = tPaths[0].getFirstSegment();
				TitleAreaDialog dialog;
				if (obj instanceof MiningConfig) {
					dialog = new RankDialog(viewer.getControl().getShell());
					((RankDialog) dialog).edit((MiningConfig) obj);
				} else {
					dialog = new SearchDialog(viewer.getControl().getShell());
					// When the first root is not a task, every selected path is scanned and each
					// task found is passed to edit in turn on the same dialog.
					if (!(obj instanceof PrismTask)) {
						tPaths = ts.getPaths();

						for (TreePath path : tPaths) {

							if (path.getFirstSegment() instanceof PrismTask) {
								((SearchDialog) dialog).edit(((PrismTask) path
										.getFirstSegment()).getName());
							}

						}
					} else
						((SearchDialog) dialog).edit(((PrismTask) obj).getName());
				}
				
				dialog.open();
				viewer.refresh();
			}
		};
		editTaskAction.setText("Edit");
		editTaskAction.setToolTipText("Edit current seleted item");
		
		runAction = new Action() {
			public void run() {

				TreeSelection ts = (TreeSelection) viewer.getSelection();
				TreePath[] tPaths = ts.getPaths();
				// Only the first selected root is run, even when several items are selected.
				currentTask = tPaths[0].getFirstSegment();
				
				IRunnableWithProgress op = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {

						if (currentTask instanceof PrismTask) {
							PrismTask task =  (PrismTask)currentTask;
							Util.doSearch(task);
						}

						if (currentTask instanceof MiningConfig) {
							MiningConfig config = (MiningConfig) currentTask;
							// Only ranking sets a task name on the monitor; searches run without a
							// label.
							monitor.setTaskName("Computing ranks for the query "+config.name+". This can take a while...");
							Util.doRanking(config);
						}

						monitor.done();
					}
				};

				try {
					// fork=false runs the operation on the UI thread and cancelable=true enables
					// the Cancel button; an exception thrown inside reaches the catch below
					// wrapped as an InvocationTargetException, and its cause is shown to the user.
					new ProgressMonitorDialog(viewer.getControl().getShell()).run(false, true, op);
				} catch (InvocationTargetException e) {
					MessageDialog.openError(viewer.getControl().getShell(), "Error", e.getCause().toString());
				} catch (InterruptedException e) {
				}
			}
		};
		
		runAction.setText("Run");
		runAction.setToolTipText("Current task running");
		
		// Double-clicking is bound to the run action, so it runs the first selected root.
		doubleClickAction = runAction;
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens and rebuilt by fillContextMenu, so its entries
		// follow the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
	}

	private void fillContextMenu(IMenuManager manager) {

		TreeSelection ts = (TreeSelection) viewer.getSelection();

		Object obj = ts.getFirstElement();

		// Both create actions are always offered, even with an empty selection.
		manager.add(newAction);
		manager.add(newrank);
		
		// Edit, Delete and Run are added only when the first selected element is a query, a config
		// or one of their text children.
		if (obj instanceof PrismTask || obj instanceof String || obj instanceof MiningConfig) {

			manager.add(editTaskAction);
			manager.add(deleteAction);
			manager.add(runAction);

		} 

	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	public void selectionChanged(IWorkbenchPart part, ISelection sel) {
		// Page selections are printed to standard output and otherwise ignored.
		System.out.println(sel);
	}

	public void refresh() {
		// Setting the input again rebuilds the whole tree from the repository through getElements.
		viewer.setInput(PrismUI.getInstance().getRepository());
	}
	
	@Override
	protected void setTitle(String title) {
		super.setTitle(title);
	}
	
	public void handleDispose() {
		// The view is hidden first and then stops listening to page selections.
		getSite().getPage().hideView(this);
		getSite().getPage().removeSelectionListener(this);
	}
	
	 public void dispose () {
		// The listener is removed and Util.dispose is called before the part itself is disposed by
		// ViewPart.
		getSite().getPage().removeSelectionListener(this);
		Util.dispose();
		super.dispose();
	}
}
