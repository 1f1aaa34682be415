/*
 * Wires ZenmeFen into a Java project. configure sets up the ZenmeFen builder and puts library
 * entries for the two ZenmeFen jars at the end of the raw classpath, first dropping any entries
 * with the same file names. deconfigure applies the same removals without adding anything. The
 * project must be set through setProject before either call. The private insert and remove helpers
 * leave their input arrays unchanged and return new ones.
 */
package ui.zenmefen.nature;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * Project nature that adds the ZenmeFen builder and the ZenmeFen jars to a Java project, and takes them
 * out again.
 */
public class ZenmefenNature implements IProjectNature {
    
    /**
     * Read by configure and deconfigure; it is null until setProject is called.
     */
    private IProject project;
    
    public ZenmefenNature() {
    }

    public void configure() throws CoreException {
        IProjectDescription projectDescription = project.getDescription();
        ICommand command = projectDescription.newCommand();
        // This builder id is the one that remove looks for, both here and in deconfigure.
        command.setBuilderName("zenmefen.jascobuilder");
        ICommand[] commands = projectDescription.getBuildSpec();
        // Removing before inserting keeps exactly one ZenmeFen builder, placed last, even when
        // configure runs twice.
        ICommand[] newCommands = insert(remove(commands, "zenmefen.jascobuilder"), command);
        projectDescription.setBuildSpec(newCommands);
        // A null progress monitor is passed, and the description change is written back before the
        // classpath is touched.
        project.setDescription(projectDescription, null);
        
        IJavaProject javaProject = JavaCore.create(project);
        // add the ZenmeFen main jar file to the classpath of the project
        IClasspathEntry zenmefenClasspathEntry = 
            JavaCore.newLibraryEntry(new Path(ZenmefenPlugin.getZenmefenJarFile()), null, null);
        // add the ZenmeFen libs jar file to the classpath of the project
        IClasspathEntry zenmefenLibsClasspathEntry =
            JavaCore.newLibraryEntry(new Path(ZenmefenPlugin.getZenmefenLibsJarFile()), null, null);
        // create the updated classpath
        IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
        // Both jar entries are removed by file name, then the main jar and the libs jar are
        // appended in that order. For example, [src, JRE, an older copy of the main jar] becomes
        // [src, JRE, main jar, libs jar], and running configure again gives the same result.
        IClasspathEntry[] newClasspathEntries = 
            insert(insert(remove(remove(classpathEntries,
                    ZenmefenPlugin.getZenmefenJarFile()),ZenmefenPlugin.getZenmefenLibsJarFile()),zenmefenClasspathEntry),zenmefenLibsClasspathEntry);
        javaProject.setRawClasspath(newClasspathEntries, null);
    }

    public void deconfigure() throws CoreException {
        IProjectDescription projectDescription = project.getDescription();
        ICommand[] commands = projectDescription.getBuildSpec();
        ICommand[] newCommands = remove(commands, "zenmefen.jascobuilder");
        projectDescription.setBuildSpec(newCommands);
        project.setDescription(projectDescription, null);
        
        IJavaProject javaProject = JavaCore.create(project);
        // remove the ZenmeFen main and libs jar files from the classpath of the project
        IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
        // Removes every entry whose file name matches either ZenmeFen jar, wherever that entry
        // points.
        IClasspathEntry[] newClasspathEntries = remove(remove(classpathEntries,
                ZenmefenPlugin.getZenmefenJarFile()),ZenmefenPlugin.getZenmefenLibsJarFile());
        // Entries not named like either jar stay in their original order.
        javaProject.setRawClasspath(newClasspathEntries, null);
    }

    public IProject getProject(){
        return project;
    }

    public void setProject(IProject project) {
        // The platform calls this when the nature is created for a project, before configure or
        // deconfigure.
        this.project = project;
    }
    
    // Helper methods
    private static ICommand[] insert(ICommand[] commands, ICommand command) {
        // The new array is one longer and the command goes in the last slot, so insertion always
        // appends; the input array is copied, not changed.
        ICommand[] newCommands = new ICommand[commands.length + 1];
        newCommands[commands.length] = command;
        System.arraycopy(commands, 0, newCommands, 0, commands.length);
        return newCommands;
    }
    
    private static IClasspathEntry[] insert(IClasspathEntry[] classpathEntries, IClasspathEntry classpathEntry) {
        // Appends in the same way as the command version: the entry becomes the last element.
        IClasspathEntry[] newClasspathEntries = new IClasspathEntry[classpathEntries.length + 1];
        newClasspathEntries[classpathEntries.length] = classpathEntry;
        System.arraycopy(classpathEntries, 0, newClasspathEntries, 0, classpathEntries.length);
        return newClasspathEntries;
    }

    private static ICommand[] remove(ICommand[] commands, String command) {
        // Two passes: the first counts matching builder names so the result can be sized exactly,
        // and the second copies the rest in order. For example, [java builder, ZenmeFen builder,
        // other] becomes [java builder, other]; with no match the result is a copy of the same
        // length.
        int numberOfCommands = 0;
        for (int commandsIndex = 0; commandsIndex < commands.length; commandsIndex++) {
            if (commands[commandsIndex].getBuilderName().equals(command)) {
                numberOfCommands++;
            }
        }
        ICommand[] newCommands = new ICommand[commands.length - numberOfCommands];
        int newCommandsIndex = 0;
        for (int commandsIndex = 0; commandsIndex < commands.length; commandsIndex++) {
            if (!commands[commandsIndex].getBuilderName().equals(command)) {
                newCommands[newCommandsIndex++] = commands[commandsIndex];
            }
        }
        return newCommands;
    }

    // removes all entries whose last path segment matches the one of the given path
    private static IClasspathEntry[] remove(IClasspathEntry[] classpathEntries, String classpathEntry) {
        // For example, when the given path ends in lib.jar, both /a/lib.jar and /b/c/lib.jar are
        // dropped; counting and copying run in two passes as in the command version.
        String lastSegmentOfClasspathEntry = new Path(classpathEntry).lastSegment();
        int numberOfClasspathEntries = 0;
        for (int classpathEntriesIndex = 0; classpathEntriesIndex < classpathEntries.length; classpathEntriesIndex++) {
            String lastSegmentOfCurrentClasspathEntry = classpathEntries[classpathEntriesIndex].getPath().lastSegment();
            if (lastSegmentOfCurrentClasspathEntry.equals(lastSegmentOfClasspathEntry)) {
                numberOfClasspathEntries++;
            }
        }
        IClasspathEntry[] newClasspathEntries = new IClasspathEntry[classpathEntries.length - numberOfClasspathEntries];
        int newClasspathEntriesIndex = 0;
        for (int classpathEntriesIndex = 0; classpathEntriesIndex < classpathEntries.length; classpathEntriesIndex++) {
            String lastSegmentOfCurrentClasspathEntry = classpathEntries[classpathEntriesIndex].getPath().lastSegment();
            if (!lastSegmentOfCurrentClasspathEntry.equals(lastSegmentOfClasspathEntry)) {
                newClasspathEntries[newClasspathEntriesIndex++] = classpathEntries[classpathEntriesIndex];
            }
        }
        return newClasspathEntries;
    }
}
