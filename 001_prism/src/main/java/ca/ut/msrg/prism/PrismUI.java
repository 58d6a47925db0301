package ca.ut.msrg.prism;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Singleton holding the current PrismRepository and its storage backend.
 */
public class PrismUI
{

	/**
	 * All of the application data for Prism.
	 */
	private PrismRepository mRepository = new PrismRepository();

	/**
	 * The storage in which all the application data
	 * will be stored.
	 */
	private transient IStorage mBasket;

	/**
	 * Error types
	 */
	public static transient Hashtable<Integer, String> error = new Hashtable<Integer, String>();
	public static class ErrorType{
		public static int PROJECTINIT = 0;
	}

	/**
	 * Represents the singleton instance of Prism.
	 */
	private static PrismUI mInstance;

	/**
	 * Sets up file storage and warns when the
	 * working directory has not been configured.
	 */
	private PrismUI(){
		// Storage defaults to FileDB. An empty "workingdir" only triggers a warning, and
		// construction still completes.
		setStorage(new FileDB());
		String workingdir = PrismPlugin.getDefault().getPreferenceStore().getString("workingdir");
		if (workingdir.length()==0)
			MessageDialog.openWarning(new Shell(), "Prsim settings", "The prism settings need to be specified in the Preference page");		
	}

	public void save(){

	}

	/**
	 * Sets the backend storage.
	 * @param storage the storage.
	 */
	public void setStorage(IStorage storage){
		this.mBasket = storage;
	}

	/**
	 * Returns the current backend storage.
	 * @return the current backend storage.
	 */
	public IStorage getStorage(){
		return this.mBasket;
	}

	/**
	 * Returns the singleton instance of the PrismUI
	 * @return the singleton instance of PrismUI.
	 */
	public static synchronized PrismUI getInstance(){
		// getInstance is synchronized, so the lazy creation runs once even with concurrent
		// callers.
		if (mInstance == null){
			mInstance = new PrismUI();
		}
		return mInstance;
	}

	/**
	 * Returns the UI data.
	 * @return the UI data.
	 */
	public PrismRepository getRepository() {
		return this.mRepository;
	}

	/**
	 * Sets the UI data.
	 * @param repository the ui data to set
	 */
	public void setRepository(PrismRepository repository) {
		// Only the reference is replaced; nothing is written to storage here.
		this.mRepository = repository;
	}
}
