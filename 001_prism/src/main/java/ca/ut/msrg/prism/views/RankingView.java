/*
 * Tree view of ranking results held in the public ccset and mainset arrays, which this class never
 * assigns. The view menu switches between popularity order (ccset) and significance order
 * (mainset) and refreshes the tree. Top-level FootprintSet entries expand into their footprints.
 * The context menu turns the selected element's text into a PQL query that runs through
 * Util.doSearch, and double-clicking a source element opens it in the editor.
 */
package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.PrismPlugin;
import ca.ut.msrg.prism.PrismUI;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

import pql.IPQL;

import prism.framework.PrismTask;
import prism.framework.footprint.FootprintSet;
import prism.framework.index.DU;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;

public class RankingView extends ViewPart{

	private TreeViewer viewer;
	/**
	 * ccset is shown for popularity and mainset for significance. While mainset is null the tree
	 * shows one empty row, whichever option is chosen.
	 */
	public Object [] ccset,mainset;
	private Hashtable ranks = new Hashtable();
	private Vector openedFiles = new Vector();
	private Action doubleClickAction;
	private Action showsig,showpop;
	public String rankname;
	
	/**
	 * These values are only compared with showOption, so they only need to differ from each other.
	 */
	private static int SIGRANK = 2;
	private static int POPRANK = 4;
	private boolean skipJava = false;
	
	/**
	 * The view starts in popularity order.
	 */
	private int showOption = POPRANK;
	private FootprintSet[] sets = null;
	private int DISPLAY_SIZE = 200;
	/**
	 * Holds the last query text built by a context action; each run overwrites it.
	 */
	private String query ="";
	/**
	 * The constructor.
	 */
	public RankingView() {
	}

	

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				RankingView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

	}

	private void fillContextMenu(IMenuManager manager) {
		// A TreeViewer selection is a TreeSelection, so the cast holds; only its first element is
		// used.
		TreeSelection selection = (TreeSelection) viewer.getSelection();
		final Object obj = selection.getFirstElement();
		// With nothing selected the menu stays empty, since every action searches for the element.
		if (obj == null)
			return;
		// The PQL parser is read when the menu opens and captured by every action built below.
		final IPQL pql = PrismUI.getInstance().getRepository().pql;				
		Action any = new Action() {

			public void run() {
				// For a selected element whose text is Foo, this builds match any:"Foo";.
				query = "match any:\""+obj.toString()+"\";";					
				PrismTask t = pql.parseQuery(query);
				t.setName("all reference of :"+obj.toString());
				Util.doSearch(t);				
			}
		};

		any.setText("all references");
		any.setImageDescriptor(PrismImages.getInstance().createDescriptor(PrismImages.getInstance().jdturl,
				"eview16", "members.png"));


		Action field = new Action() {
			public void run() {
				// For Foo this builds match field:"Foo *..*.*";. The fieldref query below differs
				// only in its keyword.
				query = "match field:\""+obj.toString()+" *..*.*\";";
				PrismTask t = pql.parseQuery(query);
				t.setName("field declaration of :"+obj.toString());
				Util.doSearch(t);				
			}
		};
		// A new Variable is passed only so that getImageDescriptor picks the field icon.
		field.setImageDescriptor(PrismImages.getInstance().getImageDescriptor(new Variable()));
		field.setText("field declarations");


		Action fieldref = new Action() {
			public void run() {
				query = "match fieldref:\""+obj.toString()+" *..*.*\";";
				PrismTask t = pql.parseQuery(query);
				t.setName("field reference of :"+obj.toString());
				Util.doSearch(t);				
			}
		};
		fieldref.setText("field references");

		fieldref.setImageDescriptor(PrismImages.getInstance().getImageDescriptor(new Variable()));

		Action objcallsite = new Action() {
			public void run() {
				// For Foo this builds match call:"Foo.*(..)";, while mcallsite below matches
				// call:"Foo"; directly.
				query = "match call:\""+obj.toString()+".*(..)\";";
				PrismTask t = pql.parseQuery(query);
				t.setName("call site of :"+obj.toString());
				Util.doSearch(t);
			}
		};
		objcallsite.setText("call sites");
		objcallsite.setImageDescriptor(PrismImages.getInstance().getImageDescriptor(new SentMessage()));

		Action mcallsite = new Action() {
			public void run() {
				query = "match call:\""+obj.toString()+"\";";
				PrismTask t = pql.parseQuery(query);
				t.setName("call site of :"+obj.toString());
				Util.doSearch(t);				
			}
		};
		mcallsite.setText("call sites");
		mcallsite.setImageDescriptor(PrismImages.getInstance().getImageDescriptor(new SentMessage()));

		manager.add(any);

		// DU elements get the field, field-reference and call-site-on-element searches. Every
		// other element gets only the plain call-site search by name.
		if (obj instanceof DU) {
			manager.add(field);
			manager.add(fieldref);
			manager.add(objcallsite);


		} else {



			manager.add(mcallsite);
		}
	





	}



	private void hookDoubleClickAction() {
		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				// Only source elements open in an editor; the placeholder row and tasks do
				// nothing.
				if (obj instanceof SourceElement) {
					Util.openInEditor((SourceElement) obj);
				}
			}
		};
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new RankingViewContentProvider());
		viewer.setLabelProvider(new ScatterViewLabelProvider());
		// The content provider ignores this input; setting it only makes the viewer ask for
		// elements.
		viewer.setInput(ResourcesPlugin.getWorkspace());	
	
		hookDoubleClickAction();
		this.fillLocalPullDown();		
		hookContextMenu();
		// Sets the title only if rankname was assigned before the control was created; the text
		// goes to the shell that holds the control.
		if(rankname!=null)viewer.getControl().getShell().setText("Ranks query of "+rankname);
	}

	class RankingViewContentProvider implements  ITreeContentProvider{

		
		
		
		
		public RankingViewContentProvider() {
			
		}
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			if(mainset==null){
				return new String[]{""};
			}
			if(showOption == SIGRANK){
				return mainset;
			}
						
			return ccset;
		}


		
		/**
		 * A FootprintSet expands into its footprints, and any other element has no children;
		 * hasChildren follows the same rule.
		 */
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof FootprintSet){
				FootprintSet set = (FootprintSet)parentElement;
				return set.getFootprints();
			}
			return new String[0];
		}

	
		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			if(element instanceof FootprintSet){
				return true;
			}
			return false;
		}



		public void setFocus() {

		}

	}

	class ScatterViewLabelProvider extends LabelProvider {

		/**
		 * Source elements show their full name, tasks show their name, and anything else uses
		 * toString, so the empty placeholder row shows no text.
		 */
		public String getText(Object obj) {
			if(obj == null){
				return "Please load a project into Prism then reopen this view. ";
			} else if (obj instanceof SourceElement) {
				return ((SourceElement) obj).fullName();
			} else if (obj instanceof PrismTask) {
				return ((PrismTask) obj).getName();
			}
			return obj.toString();

		}

		public Image getImage(Object obj) {
			
			// The empty placeholder string gets no icon, because PrismImages returns null for an
			// empty string.
			return PrismImages.getInstance().getImage(obj);
		}

	}

	
	public void refresh(){
		viewer.refresh();
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void handleDispose() {
		this.getSite().getPage().hideView(this);

	}


	protected void setTitle(String title) {
		super.setTitle(title);

	}


	private void fillLocalPullDown() {
		IActionBars bars = getViewSite().getActionBars();
		IMenuManager manager = bars.getMenuManager();

		// Each action sets showOption and refreshes the tree, so getElements reads the new choice
		// on the next fetch.
		showsig = new Action() {
			public void run() {
				showsig.setEnabled(true);				
				showOption = SIGRANK;
				updateDisplay();
			}
		};
		showsig.setText("Show significance ranks");
		showsig.setToolTipText("Display in the order the significance of the elements");
		// PrismImages.getInstance() runs as the argument, after the registry is fetched but before
		// getDescriptor is called. This fills the registry in time on first use.
		showsig.setImageDescriptor(PrismPlugin.getDefault().getImageRegistry().getDescriptor(PrismImages.getInstance().sig_name));


		showpop = new Action() {
			public void run() {
				showpop.setEnabled(true);				
				showOption = POPRANK;
				updateDisplay();
			}
		};
		showpop.setText("Show popularity ranks");
		showpop.setToolTipText("Display in the order of popularity of the elements");
		
		showpop.setImageDescriptor(PrismPlugin.getDefault().getImageRegistry().getDescriptor(PrismImages.getInstance().pop_name));


		// The popularity entry is listed first, matching the initial showOption.
		manager.add(this.showpop);
		manager.add(this.showsig);

	}
	
	/**
	 * Only refreshes the tree; the chosen order comes from getElements reading showOption.
	 */
	private void updateDisplay(){
		this.refresh();			
		
	}
	
}
