/*
 * Title-area dialog that lists the objects in mydata as a checkbox table, each labelled by
 * toString and shown with theimage. Callers fill the public fields title, mydata and theimage
 * before the dialog builds its contents. OK copies the checked elements into selections and Cancel
 * leaves selections as it was; both then dispose the composite passed to createContents.
 */
package ca.ut.msrg.prism.views;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ListedItemChooser extends TitleAreaDialog {

    private CheckboxTableViewer viewer;
    public Image theimage;
    /**
     * Null until OK is pressed; then it holds the checked elements, an empty array if none were
     * checked.
     */
    public Object[] selections; //selected elements from GUI
    /**
     * Rows to list; while null the table shows one empty row.
     */
    public Object[] mydata;
    /**
     * Read once when the contents are built, so a change made afterwards does not reach the shell
     * text.
     */
    public String title;
    /*
     * The content provider class is responsible for providing objects to the
     * view. It can wrap existing objects in adapters or simply return objects
     * as-is. These objects may be sensitive to the current input of the view,
     * or ignore it and always show the same content (like Task List, for
     * example).
     */
    class ContentProvider implements ITreeContentProvider {
        public ContentProvider() {

        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        public void dispose() {
        }

        /**
         * The parent argument is not read; mydata is returned itself, so changes to that array
         * show after refresh.
         */
        public Object[] getElements(Object parent) {
            if (mydata != null)
                return mydata;
            return new String[] { "" }; //$NON-NLS-1$
        }

        public Object[] getChildren(Object parentElement) {

            return new String[0];
        }

        public Object getParent(Object element) {
            return null;
        }

        /**
         * Every row is a leaf, so the table stays flat.
         */
        public boolean hasChildren(Object element) {
            return false;
        }

        public void setFocus() {

        }
    }

    class ScatterViewLabelProvider extends LabelProvider {

        public String getText(Object obj) {
            return obj.toString();
        }

        public Image getImage(Object obj) {           
            return theimage;
        }
    }

    
    public ListedItemChooser(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Builds the table and buttons straight onto parent without calling the superclass, so the
     * inherited title area and button bar are not created.
     */
    public Control createContents(Composite parent) {

        parent.setLayout(new GridLayout());
        parent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        
        viewer = CheckboxTableViewer.newCheckList(parent, 2064);

        viewer.getTable().setLayoutData(
                new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        viewer.setContentProvider(new ContentProvider());
        viewer.setLabelProvider(new ScatterViewLabelProvider());
        
            // getElements never reads the input; setting any input just makes the table fetch and
            // list mydata.
            viewer.setInput(ResourcesPlugin.getWorkspace());
        
        
        this.getShell().setText(title);

        Composite group5 = new Composite(parent, SWT.NONE);
        group5.setLayout(new GridLayout(2, false));
        group5.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        GridData gridData;
        // One GridData with an 80-pixel width hint is shared by both buttons.
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.widthHint = 80;
        Button saveButton = new Button(group5, SWT.NONE);
        saveButton.setText("OK"); //$NON-NLS-1$
        gridData.widthHint = 80;

        saveButton.setLayoutData(gridData);
        saveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                 // Read before dispose, while the table still exists.
                 selections = viewer.getCheckedElements();               
                parent.dispose();
            }
        });

        Button cancelButton = new Button(group5, SWT.NONE);
        cancelButton.setText("Cancel"); //$NON-NLS-1$
        cancelButton.setLayoutData(gridData);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                //cancel: do nothing;
                parent.dispose();
            }
        });

        
        // Returns the same composite it received, now holding the table and the button row.
        return parent;
    }

    /**
     * Only reloads the table; the rows still come from mydata, whatever o is.
     */
    public void setInput(Object o) {
        viewer.setInput(o);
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

}
