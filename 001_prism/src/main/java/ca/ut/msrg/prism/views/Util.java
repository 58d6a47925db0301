/*
 * Static helpers that tie the Prism Eclipse views to project indexing, ranking and search. Loading
 * a project goes from loadSelectedProject through the dependency walk in getProjectFiles and
 * getFiles to generateIndex, which runs the external ajc indexer and then stores the resulting
 * .prism file in the repository. Shared state lives in the PrismUI singleton (current repository,
 * storage and the error map keyed by ErrorType) and the plugin preference store. dispose writes
 * the running project back to storage and records it under "lastproject", which loadDefaultProject
 * reads on the next start.
 */
package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.IStorage;
import ca.ut.msrg.prism.PrismPlugin;
import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.apache.bcel.Repository;
import org.apache.bcel.util.ClassPath;
import org.apache.bcel.util.SyntheticRepository;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JarPackageFragmentRoot;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.MarkerUtilities;

import pam.CountHash;
import pam.GoogleRanking;
import pam.IMiner;
import pam.Kleinberg;
import pam.Miner;
import pam.MiningConfig;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.PrismEngine;
import prism.framework.PrismTask;
import prism.framework.index.DU;
import prism.framework.index.Method;
import prism.framework.index.SourceElement;
import prism.pattern.InvocationPattern;

public class Util {
	
	/**
	 * Builds the result by concatenation, putting the delimiter only between elements:
	 * ["a","b","c"] with "," gives "a,b,c", and an empty array gives "".
	 */
	public static String join(String[] targets, String delimiter){
		String val = "";
		for(int i = 0; i < targets.length;i++){
			if (i < targets.length-1)
				val += targets[i]+delimiter;
			else
				val += targets[i];
		}
		return val;
	}
	
	/**
	 * Maps a fixed set of integer ids to display names; any id outside the listed cases throws
	 * PrismException instead of returning a default.
	 */
	public static String idtostring(int id){
		switch(id){
		case 14: return "branch";
		case 8: return "method";
		case 16: return "call";
		case 2: return "class";
		case 1: return "package";
		case 10: return "block";
		case 32: return "field";
		case 0: return "component";
		default:
			throw new PrismException("Unrecognized ID");
		}
	}
	
	/**
	 * Returns true only when the indexer ran, printed no "[error" text on stderr and the index was
	 * stored; on a failed launch it returns false after recording the message under PROJECTINIT.
	 */
	public static boolean generateIndex(HashSet<String> files, HashSet<String> jars, String name) throws PrismException{
		String workingdir = PrismPlugin.getDefault().getPreferenceStore().getString("workingdir");
		String t = workingdir+"/temp.lst";

		try{
			File d = new File(workingdir);
			// mkdir creates only the last directory level, so the working directory's parent must
			// already exist.
			if (!d.exists()) d.mkdir();
			File f = new File(t);
			if (f.exists())
				f.delete();
			f.createNewFile();
			BufferedWriter out = new BufferedWriter(new FileWriter(f));
			// temp.lst holds one source path per line and is passed to ajc as an @argument file
			// further down.
			for(Iterator<String> iter = files.iterator();iter.hasNext();)
				out.write(iter.next()+"\n");
			out.close();
		}catch(IOException e){
			throw new PrismException(e.getMessage());
		}


		//prepare the command string
		String ajchome = PrismPlugin.getDefault().getPreferenceStore().getString("prismajc");
		// The classpath always starts with aspectjrt.jar from the lib folder of the configured
		// prismajc home.
		String path = ajchome+File.separator+"lib"+File.separator+"aspectjrt.jar"+File.pathSeparator;
		String jarfiles[] = new String[jars.size()];
		jars.toArray(jarfiles);
		// Requires at least one jar: each jar except the last gets a trailing separator, and the
		// last is appended after the loop without one.
		for (int i = 0; i < jarfiles.length-1; i++)
			path += jarfiles[i]+File.pathSeparator;
		path += jarfiles[jarfiles.length-1];
		
		String ajc = ajchome+File.separator+"bin"+File.separator+"ajc";
		
		String cmd = "";
		String os1 = System.getenv("OS");
		// On Windows the command runs through "cmd /C" and the classpath is quoted, so paths with
		// spaces survive; the quoted form is also what goes into the path file.
		if (os1 != null && os1.indexOf("Windows") >= 0){
			cmd = "cmd /C "+cmd;
			path = "\""+path+"\"";
		}
		
		//write the path file to the working directory
		try{
			File pathfile = new File(workingdir+File.separator+"path");
			if (pathfile.exists())
				pathfile.delete();
			pathfile.createNewFile();
			BufferedWriter out = new BufferedWriter(new FileWriter(pathfile));
			out.write(path);
			out.close();
		}catch(IOException pathEx){
			pathEx.printStackTrace();
		}
		// Example: name "demo" makes ajc write demo.prism into the working directory, the same
		// file that storeRepo is given below.
		cmd += ajc+" -classpath "+path+" @"+t+" -prismdirectory "+workingdir+" -prismname "+name+".prism";

		try {
			// The process runs with the working directory as its current directory and inherits
			// the plugin's environment because envp is null.
			Process proc = Runtime.getRuntime().exec(cmd,null, new File(workingdir));
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

			String line;
			String error = "";
			try{
				// Stderr is read to its end before waitFor, so this loop only finishes when the
				// process closes that stream; lines are joined without separators.
				while ((line = bufferedreader.readLine()) != null) {
					error +=line;
				}
			}catch(IOException readEx){
				readEx.printStackTrace();
			}
			try {
				proc.waitFor();
				// Success is judged by the compiler's error marker text in stderr, not by the exit
				// code.
				if (error.indexOf("[error") >= 0){
					PrismUI.error.put(PrismUI.ErrorType.PROJECTINIT, error);
					return false;
				}

				PrismUI.getInstance().getRepository().storeRepo(name, workingdir+File.separator+name+".prism");
				return true;
			} catch (InterruptedException e) {
				throw new PrismException(e.getMessage());
			}
		} catch (IOException e1) {
			PrismUI.error.put(PrismUI.ErrorType.PROJECTINIT, "The project was not successfully loaded. Prism requires no compilation errors and prismajc home set correctly in the preferences. The following error returned: "+e1.getMessage());
			return false;

		}

	}

	/**
	 * Returns the workspace file that holds the element after opening it in an editor, or null
	 * when there is no active page, no enclosing DU, or a CoreException.
	 */
	public static IFile openInEditor(SourceElement fp){
		try
		{
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow dwindow = workbench.getActiveWorkbenchWindow();
			IWorkbenchPage page = dwindow.getActivePage();
			if (page == null) {
				return null;
			}

			PrismUI.getInstance().getRepository().getRunningProject();

			IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			// Walks up to the element's enclosing scope at level 2 and treats it as a DU; the DU
			// supplies the file name and line lookup.
			DU du = (DU)prism.framework.Util.getScopeAtLevel(fp, 2);
			if (du == null) return null;
			du.loadFile();
			Path path = new Path(du.getFileName());
			System.out.println("path="+path);
			// getFileForLocation maps the absolute file system path back to a workspace resource.
			IFile newFile = myWorkspaceRoot.getFileForLocation(path);
			new HashMap<>(10);

			// Create a new marker
			IMarker marker = newFile.createMarker(IMarker.TASK);            

			// place the marker on the line of the source element
			int linenum = du.mCache.getLineNumber(fp.getLocation().getStartPosition(), fp.getLocation().getEndPosition()-fp.getLocation().getStartPosition());
			MarkerUtilities.setLineNumber(marker, linenum);

			// Open the editor at the new marker's position

			IDE.openEditor(page, marker, true);
			return newFile;
		} catch (PartInitException pe) {
			pe.printStackTrace();
		} catch (CoreException ce){
			ce.printStackTrace();
		}
		return null;


	}
	/**
	 * Recursively walks the Java element tree: jar roots go into jars by name, compilation units
	 * into set as absolute paths, and every other parent is descended into.
	 */
	private static void getFiles(IParent p, HashSet <String> set, HashSet<String> jars, String path){
		try{
			if (p.hasChildren()){
				IJavaElement children[] = p.getChildren();
				for(IJavaElement e : children ){
					if (e instanceof JarPackageFragmentRoot){
						//handle jar files
						 try{
							jars.add(((JarPackageFragmentRoot)e).getJar().getName());
						 }catch(CoreException ce){
							 ce.printStackTrace();
						 }
					}else
					if (e.getElementType() == IJavaElement.COMPILATION_UNIT){
						// path is the workspace root location, so a unit at /proj/src/A.java under
						// root /ws becomes /ws/proj/src/A.java.
						String name = path + e.getResource().getFullPath().toOSString();
						// The test is on the suffix "java", without the dot.
						if (name.endsWith("java"))
							set.add(name);
					}else
					if (e instanceof IParent)
						getFiles((IParent)e, set, jars, path);
				}
			}
		}catch(JavaModelException e){
			e.printStackTrace();
		}

	}

	/**
	 * visit the compilation units of all the dependent projects
	 * @param p
	 * @param set
	 * @param jars
	 * @param dependents
	 */
	private static void getProjectFiles(IJavaModel p, HashSet <String> set, HashSet<String> jars, HashSet <String> dependents){
		String path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		try{
			IJavaElement children[] = p.getChildren();
			for(IJavaElement e : children ){
				// Only projects whose element name is in the dependents set are walked; all other
				// projects in the model are skipped.
				if (e instanceof JavaProject && dependents.contains(e.getElementName()))
					getFiles((IParent)e, set,jars, path);
			}
		}catch(JavaModelException e){
			e.printStackTrace();
		}
	}

	/**
	 * Restores the project named by the "lastproject" preference; an empty value or a missing
	 * stored repository leaves the current state unchanged, and any exception is only printed.
	 */
	public static void loadDefaultProject(){
		String lastproject = PrismPlugin.getDefault().getPreferenceStore().getString("lastproject");
		if (lastproject.length() == 0) return;
		try{
			IStorage basket = PrismUI.getInstance().getStorage();
			PrismRepository repository = basket.load(lastproject);
			if (repository == null) return;
			PrismUI.getInstance().setRepository(repository);
			// The repository is written back to storage under the project name before it is made
			// the running project and restored.
			basket.update(lastproject, repository);
			repository.setRunningProject(lastproject);
			repository.restore(lastproject);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void setDisplay(String projectname){
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getActiveWorkbenchWindow().getShell().setText("Prism - "+projectname);
	}
	/**
	 * Sets up BCEL's class lookup for the project, makes its stored repository current, then
	 * indexes or restores it in a cancellable background operation and resets the fingerprint and
	 * footprint views.
	 */
	public static void loadSelectedProject(final IProject myProject, Shell shell){
		final JavaProject myJavaProject = (JavaProject) JavaCore.create(myProject);
		ClassPath path = new ClassPath(new String());

		try {        
			IPackageFragmentRoot[] jars = myJavaProject.getAllPackageFragmentRoots(); 
			for (int i = 0; i < jars.length; i++) {
				if(jars[i].getResource() == null) {
					// Entries are joined with File.pathSeparator onto the existing classpath text. Roots without
					// a workspace resource use their own path, and the others use their file
					// system location.
					path = new ClassPath(path+File.pathSeparator+jars[i].getPath().toString());
				} else {
					path = new ClassPath(path+File.pathSeparator+jars[i].getResource().getLocation().toString());
				}
			}
		} catch ( JavaModelException e ) {
			e.printStackTrace();
		}

		// Replaces BCEL's global repository, so later BCEL class lookups anywhere resolve against
		// this project's roots.
		Repository.setRepository( SyntheticRepository.getInstance( path ) );

		IStorage basket = PrismUI.getInstance().getStorage();
		PrismRepository repository = null;
		// A project seen for the first time gets a fresh storage entry, which is loaded again and
		// written back so the stored and in-memory repository match.
		if (basket.load(myProject.getName())!=null){
			repository = basket.load(myProject.getName());
		}else{
			basket.put(myProject.getName());
			repository = basket.load(myProject.getName());
			PrismUI.getInstance().setRepository(repository);
			basket.update(myProject.getName(), repository);
		}
		PrismUI.getInstance().setRepository(repository);


		IRunnableWithProgress op = new IRunnableWithProgress(){
			public void run(IProgressMonitor monitor) 
			throws InvocationTargetException, InterruptedException
			{

				PrismRepository repo = PrismUI.getInstance().getRepository();
				// The index is built only when the repository has no entry for this project;
				// otherwise the stored one is restored.
				if (!repo.hasRepo(myProject.getName())){
					//collect all required projects
					HashSet<String> javafiles = new HashSet<String>();
					HashSet<String> jars = new HashSet<String>();
					IJavaModel m = myJavaProject.getJavaModel();

					monitor.setTaskName("Indexing files for project "+myProject.getName()+". This can take long for large projects...");
					//resolve the dependency recursively

					HashSet<String> dependents = new HashSet<String>();
					HashSet<JavaProject> workingset = new HashSet<JavaProject>();
					workingset.add(myJavaProject);
					dependents.add(myJavaProject.getElementName());
					// Breadth-wise closure over required projects: each round only expands
					// projects added in the previous round, and the dependents set stops a project
					// from being queued twice, so the loop ends once a round finds no new names.
					do{
						JavaProject[] projects = new JavaProject[workingset.size()];
						workingset.toArray(projects);
						workingset.clear();

						for(JavaProject project : projects)
							try{
								String[] paths  = project.getRequiredProjectNames();
								for(String s : paths)
									if (!dependents.contains(s)){
										IProject myProject2  = ResourcesPlugin.getWorkspace().getRoot().getProject(s);
										JavaProject myJavaProject2 = (JavaProject)JavaCore.create(myProject2);
										workingset.add(myJavaProject2);
										dependents.add(s);
									}
							}catch(JavaModelException e){
								throw new PrismException(e.getMessage());
							}
					}while(workingset.size()!= 0);
					getProjectFiles(m,javafiles, jars, dependents);
					// When generateIndex fails the running project is not set, which the check
					// after the dialog uses to report the recorded error.
					if(generateIndex(javafiles, jars, myProject.getName())){  
						monitor.setTaskName("Loading project "
								+ myProject.getName());
						PrismUI.getInstance().getRepository().setRunningProject(myProject.getName());
						PrismUI.getInstance().getRepository().restore(myProject.getName());
						
					}

				}else
					try{
						monitor.setTaskName("Loading project "+ myProject.getName());
						repo.setRunningProject(myProject.getName());
						repo.restore(myProject.getName());
					}catch(PrismException e){
						// The operation runs forked, so the dialog opens on the UI thread.
						Display.getDefault().syncExec(new Runnable(){
							public void run(){
								MessageDialog.openError(new Shell(), "Internal error", "Project Information cannot be loaded. Data are lost. Please try refresh the project.");
							}});
					}
			}};
			try {
				// run(true, true, op) forks the operation off the UI thread and lets the user
				// cancel it.
				new ProgressMonitorDialog(shell).run(true,true,op);

				// A null running project after the operation means neither indexing nor restore
				// set it, so the text stored under PROJECTINIT is shown.
				if (PrismUI.getInstance().getRepository().getRunningProject() == null){
					MessageDialog.openError(new Shell(), "Error", "Indexing errors are detected as follows. This could be of incorrect compiler settings of the AspectJ compiler or a Prism indexer bug. Please resolve the problem and reload the project.\n" +
							PrismUI.error.get(PrismUI.ErrorType.PROJECTINIT));
				}
			}
			catch (InvocationTargetException e){
			}
			catch (InterruptedException e){
			}
			try {
				TaskFingerprintView ptv = (TaskFingerprintView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ca.ut.msrg.prism.views.TaskFingerprintView");
				if (ptv != null) {
					ptv.setTitle("Fingerprints - " + myProject.getName());	
					ptv.refresh();
				}			

				//reset the prism task
				Prism.getInstance().removePrismTask();
				//reset foot print view
				FootprintView footprintv = (FootprintView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ca.ut.msrg.prism.views.FootPrintView");
				if (footprintv!=null){
					footprintv.setTitle("Footprints - "+myProject.getName());
					// A null input empties the footprint view for the newly loaded project.
					footprintv.setInput(null);
				}

			} catch (PartInitException pe) {
				pe.printStackTrace();
			}
	}

	/**
	 * Turns ranked names into model objects: names with "(" after the first character are read as
	 * invocation patterns and become every matching Method of the receiver's DU, or the raw string
	 * when the receiver is unknown; other names become their DU when found.
	 */
	public static Object[] convert(CountHash rank){
		Vector set = new Vector();
		String [] names = rank.getAllNames();
		for(String str : names){
			if (str.indexOf("(")>0){
				try{
					InvocationPattern p = new InvocationPattern(str);
					DU du = Prism.getInstance().getCurrentWorld().lookUp(p.getReceiverName());
					if (du==null){
						set.add(str);
						continue;
					}
					for(Method m : du.getMethods())
						if (p.matches(m))set.add(m);
				}catch(NullPointerException e){
					e.printStackTrace();
				}
			}else{
				DU du = Prism.getInstance().getCurrentWorld().lookUp(str);
				if (du!=null) set.add(du);
			}
			// A stored query with the same name is added too; this step is skipped for patterns
			// whose receiver was not found because of the continue above.
			PrismTask t = PrismUI.getInstance().getRepository().getQuery(str);
			if (t!= null)set.add(t);
		}
		Object [] o = new Object[set.size()];
		// Copies the vector in reverse, so collected items [a, b, c] come back as [c, b, a].
		for(int i = 0; i < o.length; i++)
			o[i] = set.get(o.length -1 - i);
		return o;
	}
	/**
	 * Runs a mining pass and shows its two result sets in the ranking view; config.pql defaults to
	 * the repository's pql when unset.
	 */
	public static void doRanking(MiningConfig config){
		if (config.pql==null)
			config.pql = PrismUI.getInstance().getRepository().pql;
		// Only the engine name "kleinberg" selects Kleinberg; any other value selects
		// GoogleRanking.
		Object o = (config.engine_.equals("kleinberg"))?new Kleinberg(): new GoogleRanking();
		((IMiner)o).setMiningConfig(config);
		Miner miner = Miner.getInstance();

		miner.init((IMiner)o, config);

		Runtime.getRuntime().gc();
		Vector [] vs = miner.start(config);
		try {
			RankingView rankingv = (RankingView) PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage().showView(
			"ca.ut.msrg.prism.views.RankingView");

			// The miner's first result vector holds the cc counts at index 0 and the main counts
			// at index 1.
			CountHash cc = (CountHash) vs[0].get(0);
			CountHash main = (CountHash) vs[0].get(1);
			rankingv.ccset = convert(cc);
			rankingv.mainset = convert(main);
			rankingv.rankname = config.name;
			if (rankingv != null) {
				rankingv.refresh();
			}

		} catch (PartInitException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Persists the running project's repository by removing its old entry and writing the current
	 * one, records it as "lastproject", and closes storage; with no running project nothing is
	 * saved or closed.
	 */
	public static void dispose(){
		System.out.println("Saving projects");

		IStorage database = PrismUI.getInstance().getStorage();
		if (PrismUI.getInstance().getRepository().getRunningProject() != null){
			database.remove(PrismUI.getInstance().getRepository().getRunningProject());
			database.puts(PrismUI.getInstance().getRepository().getRunningProject(), PrismUI.getInstance().getRepository());
			PrismPlugin.getDefault().getPreferenceStore().putValue("lastproject", PrismUI.getInstance().getRepository().getRunningProject());
			database.close();
		}
	}

	/**
	 * Sets the task state to 1, runs it synchronously through PrismEngine, then shows its
	 * footprints in the footprint view.
	 */
	public static void doSearch(PrismTask task){
		task.setState(1);
		PrismEngine.runTask(task);
		try {
			FootprintView fpv = (FootprintView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().showView(
							"ca.ut.msrg.prism.views.FootPrintView");
			fpv.setTitle("Footprints of "+task.getName());
			// With no footprints the view keeps its previous input and is only retitled and
			// refreshed.
			if (task.getFootprints() != null)
				fpv.setInput(task.getFootprints());
			if (fpv != null) {
				fpv.refresh();
			}
		} catch (PartInitException pe) {
			pe.printStackTrace();
		}
	}
}
