/*
 * Supplies the icons used by the Prism views through one lazily created shared instance. The
 * constructor first registers the plugin's own icon files, found under icons/ at the bundle root,
 * in the plugin image registry keyed by file name. It then reads several fixed images back out of
 * that registry and builds others from the JDT UI bundle's icons/full/ folder. getImage(Object)
 * sends index elements to getImageDescriptor, which picks a JDT icon by element kind.
 * createDescriptor joins a folder prefix and file name onto a base URL, and create turns that
 * descriptor into a new Image.
 */
package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.PrismPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

import prism.framework.PrismTask;
import prism.framework.index.ControlBlock;
import prism.framework.index.ForeignDU;
import prism.framework.index.INameSpace;
import prism.framework.index.JDU;
import prism.framework.index.Method;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;

public class PrismImages{
	
	/**
	 * Filled by the constructor; if an exception stops it part way, the fields after the failing
	 * step stay null.
	 */
	public Image atomicquery,compositequery,text,footprint,concept,locationset,rank,rankquery,sig,pop,prismlogo,hierarchy;
	/**
	 * Built by the first getInstance call and returned by every later one.
	 */
	private static PrismImages instance;
	/**
	 * Base URL of the JDT UI icons/full/ folder. The trailing slash matters: resolving
	 * "obj16/file_obj.png" against it keeps "full" in the path.
	 */
	public URL jdturl;
	private URL helpurl;
	
	/**
	 * Folder of the plugin's own icons, relative to the bundle root.
	 */
	private final String ICON_PATH = "icons/";
	
	/**
	 * These file names also serve as the keys in the plugin image registry.
	 */
	private final String atomic_query_name = "query2.gif";
	private final String rank_query_name = "rankquery.gif";
	private final String query_content = "note1.gif";
	private final String locationset_name = "locationset.gif";
	private final String call_name = "call.gif";
	private final String rank_name = "rank.gif";
	/**
	 * Public so other views can look up the same registry entries by key.
	 */
	public final String sig_name = "sig.gif";
	public final String pop_name = "pop.gif";
	private final String prism_logo_name = "prism.gif";
	
	private PrismImages(){
		try{
			jdturl = JavaPlugin.getDefault().getBundle().getEntry("/icons/full/");
			// The registry must be filled before the get calls below, which return only the
			// entries put here.
			this.initializeImageRegistry(PrismPlugin.getDefault().getImageRegistry());
			atomicquery = PrismPlugin.getDefault().getImageRegistry().get(atomic_query_name);
			rank = PrismPlugin.getDefault().getImageRegistry().get(rank_name);
			sig = PrismPlugin.getDefault().getImageRegistry().get(sig_name);
			pop = PrismPlugin.getDefault().getImageRegistry().get(pop_name);
			prismlogo = PrismPlugin.getDefault().getImageRegistry().get(prism_logo_name);
			rankquery = PrismPlugin.getDefault().getImageRegistry().get(rank_query_name);
			text = create(jdturl,"obj16","file_obj.png");
			locationset = PrismPlugin.getDefault().getImageRegistry().get(locationset_name);
			
		}catch(Exception ex){
			// On failure the stack trace is printed and construction goes on, leaving the
			// remaining fields null.
			ex.printStackTrace();
		}
		hierarchy = create(jdturl,"eview16","members.png");
		
	}

	/**
	 * The first call builds the instance, and with it the registry entries; every later call
	 * returns that same object.
	 */
	public static PrismImages getInstance() {
		if(instance == null){
			instance = new PrismImages();
		}
			
		return instance;

	}
	
	/**
	 * A SourceElement gets a newly created image on each call, and a PrismTask gets the shared
	 * atomicquery image. A non-empty String gets a new class-file icon, while an empty string or
	 * any other object gets null.
	 */
	public Image getImage(Object o){
		if(o instanceof SourceElement) return getImage((SourceElement)o);
		if(o instanceof PrismTask){
			return atomicquery;
		}
		if(o instanceof String&&o.toString().length()>0){
			return create(jdturl,"obj16","classf_obj.png");
		}
		return null;
	}
	
	/**
	 * Checks run in this order, so an element matching several types takes the first icon. A JDU
	 * whose type string is "I" gets the interface icon, and any other JDU gets the class icon. A
	 * SentMessage with isFieldRef_ set gets the field icon; any other SentMessage gets the
	 * plugin's call icon from the registry. Unmatched elements get null.
	 */
	public ImageDescriptor getImageDescriptor(SourceElement el) {
		if (el instanceof ForeignDU)
			return createDescriptor(jdturl,"obj16", "classf_obj.png");
		else if (el instanceof JDU) {
			JDU du = (JDU) el;
			if (du.getTypeString().equals("I"))
				return createDescriptor(jdturl,"obj16", "int_obj.png");
			else
				return createDescriptor(jdturl,"obj16", "class_obj.png");
		} else if (el instanceof Method)
			return createDescriptor(jdturl,"obj16", "methpub_obj.png");
		else if (el instanceof Variable)
			return createDescriptor(jdturl,"obj16", "field_default_obj.png");
		else if (el instanceof SentMessage) {
			SentMessage m = (SentMessage) el;
			if (m.isFieldRef_)
				return createDescriptor(jdturl,"obj16", "field_default_obj.png");
			else 
				return PrismPlugin.getDefault().getImageRegistry().getDescriptor(call_name);
		} else if (el instanceof ControlBlock)
			return createDescriptor(jdturl,"obj16", "cu_obj.png");
		else if (el instanceof INameSpace)
			return createDescriptor(jdturl,"etool16", "java_app.png");
		else
			return null;
	}
	
	/**
	 * Returns null when no descriptor matches. Otherwise it computes the descriptor again and
	 * creates a fresh Image on every call.
	 */
	public Image getImage(SourceElement el){
		ImageDescriptor d = getImageDescriptor(el);
		if(d == null)return null;
		return this.getImageDescriptor(el).createImage();
	}
	
	public Image create(URL baseurl,String prefix, String name) {
		return createDescriptor(baseurl,prefix, name).createImage();
	}
	
	/**
	 * For example, prefix "obj16" and name "int_obj.png" give "obj16/int_obj.png", resolved
	 * against the base URL. A malformed URL yields the JFace missing-image descriptor instead of
	 * an exception.
	 */
	public ImageDescriptor createDescriptor(URL baseurl,String prefix, String name) {
		try {
			StringBuffer buffer= new StringBuffer(prefix);
			buffer.append('/');
			buffer.append(name);
			return ImageDescriptor.createFromURL(new URL(baseurl, buffer.toString()));
		} catch (MalformedURLException e) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}
	
	protected void initializeImageRegistry(ImageRegistry reg) {
		URL baseURL = PrismPlugin.getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
		this.createImageDescriptor(reg, atomic_query_name, baseURL);
		this.createImageDescriptor(reg, query_content, baseURL);
		this.createImageDescriptor(reg, locationset_name, baseURL);
		this.createImageDescriptor(reg, call_name, baseURL);
		this.createImageDescriptor(reg, rank_name, baseURL);
		this.createImageDescriptor(reg, sig_name, baseURL);
		this.createImageDescriptor(reg, pop_name, baseURL);
		this.createImageDescriptor(reg, rank_query_name, baseURL);
		
		this.createImageDescriptor(reg, prism_logo_name, baseURL);
	}
	/**
	 * JFace's ImageRegistry rejects a key that is already present, so this must run only once per
	 * registry; here that happens from the single instance's constructor.
	 */
	private void createImageDescriptor(ImageRegistry reg , String id, URL baseURL) {
		URL url = null;
		try { 
			url = new URL(baseURL, this.ICON_PATH + id); 
		} catch (MalformedURLException e) { 
			e.printStackTrace();
		}
		ImageDescriptor desc = ImageDescriptor.createFromURL(url);
		reg.put(id, desc);
	}

}
