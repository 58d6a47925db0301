/*
 * Resource-change visitor that keeps the plug-in's stored repositories in step with project adds,
 * removals, moves and content edits. A removal that carries flags records the project name in
 * removedProject, and the next added project resource takes over that stored repository under its
 * own name; a plain removal drops the stored repository and resets the UI's repository if that
 * project was running. An add with no pending removal, or a content change, offers a reparse
 * through a confirmation dialog, at most once per visitor instance because of the parsed flag.
 * reparse points BCEL's global Repository at the project's package fragment roots, picks or
 * creates the stored repository, runs an operation in a progress dialog and saves the repository
 * back, and refreshViews then shows and resets the fingerprint and footprint views.
 */
package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.IStorage;
import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.bcel.Repository;
import org.apache.bcel.util.ClassPath;
import org.apache.bcel.util.SyntheticRepository;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class DeltaPrinter implements IResourceDeltaVisitor {

    /**
     * Name remembered from a removal with nonzero flags; the next ADDED resource inside a project
     * consumes it and clears it whether or not anything was stored under that name.
     */
    String removedProject = null;
    /**
     * Set after the first reparse call and never reset, so one visitor instance prompts at most
     * once across all the deltas it visits, even if the user declined.
     */
    boolean parsed = false;

    public boolean visit(IResourceDelta delta) {
        IResource res = delta.getResource();
        int flags = delta.getFlags();

        switch (delta.getKind()) {
        case IResourceDelta.ADDED:
            System.out.print("Resource ");
            System.out.print(res.getFullPath());
            System.out.println(" was added.");
            // The workspace root has no project, so for it the visit returns true and descends; a
            // resource inside a project is handled here and its children are skipped.
            if (res.getProject() != null) {// imported the old project
                if (removedProject != null) {
                    IStorage basket = PrismUI.getInstance().getStorage();
                    // When nothing is stored under the old name nothing is moved, yet the pending
                    // name is still cleared below.
                    if (basket.load(removedProject) != null) {
                        PrismRepository repository = basket.load(removedProject);
                        basket.remove(removedProject);
                        // rename the repository
                        basket.puts(res.getProject().getName(), repository);
                    }
                    removedProject = null;
                } else {
                    if (parsed == false) {
                        reparse(res, " was added ");
                        parsed = true;// reparse just once
                    }

                }
                return false;
            } else
                return true;
        case IResourceDelta.REMOVED:
            System.out.print("Resource ");
            System.out.print(res.getFullPath());
            System.out.println(" was removed.");// project is removed but may
                                                // import later
            if (res.getProject() != null) {
                // Any nonzero flag on a removal is treated as a possible re-import, so the stored
                // repository is kept and only the project name is remembered.
                if (flags != 0) {// moved: import again

                    removedProject = res.getProject().getName();

                } else {// do not reparse
                    // A plain deletion discards the stored repository for that project name, and
                    // the UI's repository when it is that project's.
                    IStorage basket = PrismUI.getInstance().getStorage();
                    basket.remove(res.getProject().getName());
                    if (res.getProject().getName().equals(PrismUI.getInstance().getRepository().getRunningProject()))
                        PrismUI.getInstance().setRepository(new PrismRepository());
                    refreshViews(res.getProject().getName());

                }

                return false;
            } else
                return true;

        case IResourceDelta.CHANGED:
            System.out.print("Resource ");
            System.out.print(res.getFullPath());
            System.out.println(" has changed.");
            // A content change on a resource in a project triggers the one-time reparse prompt; on
            // the workspace root it keeps descending so the project resources are reached.
            if ((flags & IResourceDelta.CONTENT) != 0) {

                System.out.println("--> Content Change");
                if (res.getProject() != null) {
                    if (parsed == false) {
                        reparse(res, " has changed ");
                        parsed = true;// reparse only once
                    }

                    return false;
                } else
                    return true;
            } else if ((flags & IResourceDelta.REPLACED) != 0) {
                System.out.println("--> Content Replaced");

            }
            // Reached only when CONTENT is not set; returning false skips the children of a
            // resource whose markers changed, while REPLACED alone just logs and falls through to
            // keep visiting.
            if ((flags & IResourceDelta.MARKERS) != 0) {

                System.out.println("--> Marker Change");
                // a marker has been added, removed or changed
                return false;
            }
            break;
        }
        return true;// keep visiting
    }

    /**
     * s is spliced in after the project name, e.g. project p with " has changed " gives "Project p
     * has changed , reparse the project now ? ".
     */
    void reparse(IResource res, String s) {
        IProject myProject = res.getProject();

        boolean reparse = MessageDialog.openConfirm(new Shell(),
                "Confirm Project Reparse", "Project " + myProject.getName()
                        + s + ", reparse the project now ? ");
        if (reparse == true) {
            IJavaProject myJavaProject = JavaCore.create(myProject);
            // Each pass rebuilds the path from the previous string plus the path separator and one
            // root. Roots /p/bin and /lib/a.jar give ":/p/bin:/lib/a.jar" on Linux.
            ClassPath path = new ClassPath("");// get project jars

            try {

                IPackageFragmentRoot[] jars = myJavaProject
                        .getAllPackageFragmentRoots();

                for (int i = 0; i < jars.length; i++) {
                    path = new ClassPath(path + File.pathSeparator
                            + jars[i].getPath().toString());
                }

            } catch (JavaModelException e) {
                // If listing the roots fails, the path built up to that point is still installed
                // below.
                e.printStackTrace();
            }
            // BCEL's Repository is static, so from here on its class lookups anywhere in the
            // plug-in resolve against this project's path.
            Repository.setRepository(SyntheticRepository.getInstance(path));
            IStorage basket = PrismUI.getInstance().getStorage();
            PrismRepository repository = null;
            // An existing stored repository is reused as it is; otherwise put creates an entry
            // under the project name, which is loaded, installed in the UI and marked as the
            // running project.
            if (basket.load(myProject.getName()) != null) {
                repository = basket.load(myProject.getName());
                
                PrismUI.getInstance().setRepository(repository);
            } else {
                basket.put(myProject.getName());
                repository = basket.load(myProject.getName());
                
                PrismUI.getInstance().setRepository(repository);
                PrismUI.getInstance()
                        .getRepository()
                        .setRunningProject(myProject.getName()); // indicate
                                                                 // running
                                                                 // project
            }
            IRunnableWithProgress op = new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                    MessageDialog.openError(new Shell(), "Note",
                            "Parse project here");
                    monitor.done();
                }
            };
            try {
                // Runs op on the UI thread with cancel enabled; its exceptions are swallowed, so
                // the repository is saved below either way.
                new ProgressMonitorDialog(new Shell()).run(false, true, op);
            } catch (InvocationTargetException e) {

            } catch (InterruptedException e) {

            }
            // Writes the same repository object back under the project name once the operation has
            // returned.
            basket.update(myProject.getName(), repository);// other prismui
                                                           // things may
                                                           // changed
        }
        // Runs whether or not the user confirmed, so the views are reset in both cases.
        refreshViews(myProject.getName());
    }

    /**
     * showView opens or activates each view by its ID; clearing the footprint view's input makes
     * its content provider show a single empty row.
     */
    void refreshViews(String projectName) {
        try {

            TaskFingerprintView ptv = (TaskFingerprintView) PlatformUI
                    .getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView("ca.ut.msrg.prism.views.TaskFingerprintView");
            if (ptv != null) {
                ptv.refresh();
            }
            FootprintView footprintv = (FootprintView) PlatformUI
                    .getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView("ca.ut.msrg.prism.views.FootPrintView");
            footprintv.setTitle("Footprints");
            if (footprintv != null)

                footprintv.setInput(null);
        } catch (PartInitException pe) {
            // A failure in either showView is printed and the remaining steps of the refresh are
            // skipped.
            pe.printStackTrace();
        }

    }

}
