/*
 * Preference page that lays out two directory choosers in a grid and saves them to the Prism
 * plugin's preference store under the keys "prismajc" and "workingdir".
 */
package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.PrismPlugin;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class Prismpreference extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public Prismpreference() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(PrismPlugin.getDefault().getPreferenceStore());
		setDescription("Prism mining preferences");
	}

	public void createFieldEditors() {
		// The & in each label marks its mnemonic character.
		addField(new DirectoryFieldEditor("prismajc", "&Home directory of prismajc: \n(The option -Xmx512M is recommended for ajc)", getFieldEditorParent()));
		addField(new DirectoryFieldEditor("workingdir", "&Working directory of Prism:", getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}
	
}
