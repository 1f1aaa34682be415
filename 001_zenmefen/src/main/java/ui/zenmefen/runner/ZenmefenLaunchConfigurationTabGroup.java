/*
 * Builds the tab set of a ZenmeFen Application run configuration: the JDT Java tabs, the two
 * ZenmeFen option tabs and the common tab.
 */
package ui.zenmefen.runner;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaArgumentsTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaClasspathTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaMainTab;

/**
 * The tabs of a ZenmeFen Application run configuration.
 */
public class ZenmefenLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	/**
	 * ZenmefenLaunchConfigurationDelegate takes the defaults of its zenmefen attributes from the
	 * General and HotSwap tab classes and passes the Main tab's class to its launcher.
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] {
			new JavaMainTab(),
			new JavaArgumentsTab(),
			new JavaJRETab(),
			new JavaClasspathTab(),
			new ZenmefenGeneralOptionsTab(),
			new ZenmefenHotSwapOptionsTab(),
			new CommonTab()
		});
	}
}
