package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.PrismPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Only obtains the preference store; no default values are assigned here.
	 */
	public void initializeDefaultPreferences() {
		PrismPlugin.getDefault().getPreferenceStore();
	}

}
