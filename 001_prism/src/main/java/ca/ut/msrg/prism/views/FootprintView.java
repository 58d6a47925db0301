/*
 * Eclipse view that shows a FootprintSet as a two-level tree, grouping its footprints either by
 * scope, the default, or by footprint element. The content provider's getElements rebuilds the
 * shared footprints table from the input set on every call and returns the table keys as top-level
 * rows, and the same table then answers getChildren and hasChildren for those keys. The pull-down
 * actions change showOption or skipJava and set the input again to currentset, the last set shown,
 * which rebuilds the table. Double-clicking a SourceElement opens it in an editor through Util.
 */
package ca.ut.msrg.prism.views;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

import prism.Prism;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.Location;
import prism.framework.footprint.LocationSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.Block;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;

public class FootprintView extends ViewPart {

    private TreeViewer viewer;
    /**
     * Maps each top-level tree key to a HashSet of its child objects; it belongs to the latest
     * input only, since every getElements call clears and refills it.
     */
    private Hashtable footprints = new Hashtable();
    private Vector openedFiles = new Vector();
    private Action doubleClickAction;
    private Action type;
    private Action scope;
    private Action javaskip;
    private static int SORTBYSCOPE = 2;
    private static int SORTBYTYPE = 4;
    /**
     * True only while the javaskip action runs, so the filter applies to that one redraw.
     */
    private boolean skipJava = false;
    /**
     * Holds one of the two constants above; any value other than SORTBYSCOPE makes the footprint
     * element the key.
     */
    private int showOption = SORTBYSCOPE;
    /**
     * The set shown last; the grouping actions redisplay that set.
     */
    private FootprintSet currentset = null; // selected footprint set
    private int DISPLAY_SIZE = 200;

    /*
     * The content provider class is responsible for providing objects to the
     * view. It can wrap existing objects in adapters or simply return objects
     * as-is. These objects may be sensitive to the current input of the view,
     * or ignore it and always show the same content (like Task List, for
     * example).
     */
    class ContentProvider implements ITreeContentProvider {
        public ContentProvider() {

            doRanking();
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        public void dispose() {
        }

        /**
         * A FootprintSet input yields the grouping keys and becomes currentset; null, and any
         * other input not found in the table, yield one empty-string row.
         */
        public Object[] getElements(Object parent) {

            // The table is rebuilt from scratch each time, so it reflects only the current input
            // and grouping.
            footprints.clear();
            if (parent == null) {// start text
                return new String[] { "" };
            }

            if (parent instanceof FootprintSet) {

                currentset = (FootprintSet) parent;
                PrismFootprint[] fps = ((FootprintSet) parent).getFootprints();
                for (PrismFootprint fp : fps) {
                    Object key = fp.getFootprint();
                    // skipJava leaves out a type named java.* or javax.*, a member it declares, and
                    // a call or field reference on it
                    if (skipJava) {
                        // For a SentMessage the receiver name is tested instead of the level-2
                        // scope; a key with no level-2 scope gets an empty name and is kept.
                        SourceElement t = prism.framework.Util.getScopeAtLevel(key, 2);
                        String tname = key instanceof SentMessage ? ((SentMessage) key).getReceiverName()
                            : t == null ? "" : t.fullName();
                        if (tname.startsWith("java.") || tname.startsWith("javax."))
                            continue;
                    }

                    SourceElement e = fp.getScope();
                    if (e instanceof Block) {
                    	 // lift a block to its enclosing scope at level 8, or else level 2
                    	 SourceElement se =
                          prism.framework.Util.getScopeAtLevel(e, 8);
                    		if (se == null) se = prism.framework.Util.getScopeAtLevel(e, 2);
                         e = se;
                    }

                    Object value = e;                 
                    
                    // By scope, the scope is the key and the footprint its child; otherwise the
                    // footprint is the key and its scope the child. E.g. footprints f1 and f2 both
                    // in scope S give S -> {f1, f2} by scope, or f1 -> {S} and f2 -> {S} by type.
                    if (showOption == SORTBYSCOPE) {
                        key = value;
                        value = fp.getFootprint();
                    }

                    // Children are held in a HashSet, so two footprints with the same key and
                    // child show as one row.
                    if (footprints.get(key) == null) {
                        footprints.put(key, new HashSet());
                    }
                    HashSet valueset = (HashSet) footprints.get(key);
                    valueset.add(value);
                }

                // Keys come out in Hashtable order, so the top-level rows follow no fixed sort.
                Object[] keys = new Object[footprints.keySet().size()];
                footprints.keySet().toArray(keys);
                return keys;

            } else if (parent instanceof Object) {
                HashSet set = (HashSet) footprints.get(parent);
                if (set != null) {
                    Object[] vals = new Object[set.size()];
                    set.toArray(vals);
                    return vals;
                }
            }

            return new String[] { "" };
        }

        /**
         * A FootprintSet returns its footprints directly; any other element is looked up as a key
         * of the current table.
         */
        public Object[] getChildren(Object parentElement) {

            if (parentElement instanceof FootprintSet) {
                FootprintSet set = (FootprintSet) parentElement;
                return set.getFootprints();
            } else if (parentElement instanceof Object) {
                HashSet set = (HashSet) footprints.get(parentElement);
                Object[] vals = new Object[set.size()];
                set.toArray(vals);
                return vals;
            }
            return new String[0];
        }

        public Object getParent(Object element) {
            return null;
        }

        /**
         * Only FootprintSets and keys of the current table expand; child objects are leaves unless
         * they are also keys.
         */
        public boolean hasChildren(Object element) {
            if (element instanceof FootprintSet
                    || footprints.containsKey(element))
                return true;
            else
                return false;
        }

        public void setFocus() {

        }
    }

    class ScatterViewLabelProvider extends LabelProvider {

        /**
         * Anything else, including the empty placeholder string, gets an empty label.
         */
        public String getText(Object obj) {

            if (obj instanceof FootprintSet) {
                FootprintSet fs = (FootprintSet) obj;
                return fs.name();
            } else if (obj instanceof LocationSet) {
                LocationSet l = (LocationSet) obj;

                return l.getName();
            } else if (obj instanceof SourceElement) {
                SourceElement fp = (SourceElement) obj;
                return fp.fullName();
            }

            return "";
        }

        /**
         * Location is tested before LocationSet; a Location gets JDT's shared public-member image.
         */
        public Image getImage(Object obj) {
            if (obj instanceof FootprintSet) {
                return JavaUI.getSharedImages().getImage(
                        "org.eclipse.jdt.ui.class_obj.gif");
            } else if (obj instanceof Location) {
                return JavaPluginImages.get(JavaPluginImages.IMG_MISC_PUBLIC);

            } else if (obj instanceof LocationSet) {
                return PrismImages.getInstance().locationset;

            } else if (obj instanceof SourceElement) {
                SourceElement e = (SourceElement) obj;
                return PrismImages.getInstance().getImage(e);
            } else

            return null;
        }
    }

    /**
     * Only the first selected element is used, and it opens in an editor only if it is a
     * SourceElement.
     */
    private void hookDoubleClickAction() {
        doubleClickAction = new Action() {
            public void run() {
                ISelection selection = viewer.getSelection();
                Object obj = ((IStructuredSelection) selection)
                        .getFirstElement();
                if (obj instanceof SourceElement) {
                    SourceElement fp = (SourceElement) obj;
                    Util.openInEditor(fp);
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
     * The workspace is not a FootprintSet, so the tree starts with a single empty row until
     * setInput supplies a set.
     */
    public void createPartControl(Composite parent) {
    	    viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ContentProvider());
        viewer.setLabelProvider(new ScatterViewLabelProvider());
        viewer.setInput(ResourcesPlugin.getWorkspace());
        hookDoubleClickAction();
        this.fillLocalPullDown();
    }

    /**
     * Null shows the single empty row; a FootprintSet is recorded as currentset and grouped under
     * the current options.
     */
    public void setInput(Object o) {
        viewer.setInput(o);
    }

    void doRanking() {
        Prism.getInstance().getPrismTask();

    }

    /**
     * Refresh the display.
     */
    public void refresh() {
        viewer.refresh();
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * Hides this view from its page.
     */
    public void handleDispose() {
        getSite().getPage().hideView(this);
    }

    protected void setTitle(String title) {
        super.setTitle(title);
        
    }

    private void fillLocalPullDown() {
        IActionBars bars = getViewSite().getActionBars();

        IMenuManager manager = bars.getMenuManager();

        // Switches to footprint-element keys and redraws currentset; while currentset is null the
        // view still shows the empty row.
        type = new Action() {
            public void run() {
                type.setEnabled(true);
                showOption = SORTBYTYPE;
                setInput(currentset);
                updateDisplay();
            }
        };
        type.setText("Group by result types");
        type.setToolTipText("Display search results as groups of same class types.");
        type.setImageDescriptor(JavaPluginImages.DESC_OBJS_CLASS);

        // Switches back to scope keys and redraws currentset.
        scope = new Action() {
            public void run() {
                type.setEnabled(true);
                showOption = SORTBYSCOPE;
                updateDisplay();

            }
        };
        scope.setText("Group by scopes of results");
        scope.setToolTipText("Display search results by where they are found.");
        scope.setImageDescriptor(JavaPluginImages.DESC_MISC_PUBLIC);

        // Filters out JDK types for one redraw only: skipJava goes back to false right after, so
        // the next grouping change shows them again.
        javaskip = new Action() {
            public void run() {
                javaskip.setEnabled(true);
                skipJava = true;

                updateDisplay();
                skipJava = false;

            }
        };

        javaskip.setText("Show non-JDK types");
        javaskip.setToolTipText("Omit types named like java.* and javax.* ");
        javaskip.setImageDescriptor(JavaPluginImages.DESC_ELCL_FILTER);

        manager.add(scope);
        manager.add(type);
        manager.add(javaskip);

    }

    /**
     * Setting the input again rebuilds the footprints table through getElements before refresh
     * redraws the tree.
     */
    private void updateDisplay() {
        setInput(currentset);
        refresh();

    }
}
