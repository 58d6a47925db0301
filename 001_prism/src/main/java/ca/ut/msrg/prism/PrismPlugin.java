package ca.ut.msrg.prism;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Prism plug-in. It gives the views and dialogs the plug-in's preference
 * store ("prismajc", "workingdir", "lastproject"), its image registry and its bundle.
 */
public class PrismPlugin extends AbstractUIPlugin {

	private static PrismPlugin plugin;

	public PrismPlugin() {
		plugin = this;
	}

	/**
	 * super.stop saves the preference store, so "lastproject" outlives the session.
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	public static PrismPlugin getDefault() {
		return plugin;
	}
}
