package ui.zenmefen.runner;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaLaunchTab;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * Provides the HotSwap options for ZenmeFen.
 */
public class ZenmefenHotSwapOptionsTab extends JavaLaunchTab {

  /**
   * The name of this tab.
   */
  private static final String TAB_NAME = "HotSwap";
  /**
   * The witdh of all controls. 
   */
  private static final int WIDTH_HINT = 460;
  /**
   * The default value for the HotSwap 1 radio button.
   */
  public static final boolean HOTSWAP1_DEFAULT = false;
  /**
   * The default value for the HotSwap 2 radio button.
   */
  public static final boolean HOTSWAP2_DEFAULT = true;
  /**
   * The default value for the tools.jar file for HotSwap 1.
   */
  public static final String TOOLS_JAR_DEFAULT = "";
  /**
   * The default value for the replace class loader option. 
   */
  public static final boolean REPLACE_CLASS_LOADER_DEFAULT = true;
  /**
   * The default value for the TCP/IP Port flag.
   */
    public static final boolean TCP_IP_PORT_SELECTED_DEFAULT = false;
  /**
   * The default value for the TCP/IP Port value.
   */
  public static final int TCP_IP_PORT_DEFAULT = 8898;
  /**
   * The default value for the suspend VM option.
   */
  public static final boolean SUSPEND_VM_DEFAULT = false;
  /**
   * The default value for the trap all methods option.
   */
  public static final boolean TRAP_ALL_METHODS_DEFAULT = false;
  /**
   * The default value for the optimize loading time flag.
   */
  public static final boolean OPTIMIZE_LOADING_TIME_DEFAULT = true;
  /**
   * The default value for the excluded types selected flag.
   */
  public static final boolean EXCLUDED_TYPES_SELECTED_DEFAULT = false;
  /**
   * The default value for the excluded types.
   */
  public static final String EXCLUDED_TYPES_DEFAULT = "";
  /**
   * The default value for the replace excluded types option.
   */
  public static final boolean REPLACE_EXCLUDED_TYPES_DEFAULT = false;
  /**
   * The default value for the trap ZenmeFen aspects option.
   */
  public static final boolean TRAP_ZENMEFEN_ASPECTS_DEFAULT = false;
  /**
   * The default value for the run-time weaver option.
   */
  public static final boolean RUNTIME_WEAVER_DEFAULT = false;
  /**
   * The default value for the run-time weaver heuristics selected option.
   */
  public static final boolean RUNTIME_WEAVER_HEURISTICS_SELECTED_DEFAULT = false;
  /**
   * The default value for the run-time weaver heuristic class option.
   */
  public static final String RUNTIME_WEAVER_HEURISTICS_DEFAULT = "";
  /**
   * The default value for the application server option. Enabling the
   * application server mode implicitely disables the run-time weaver.
   */
  public static final boolean APPLICATION_SERVER_DEFAULT = false;
  /**
   * The Radio button for the HotSwap 1 option.
   */
  private Button radHotSwap1;
  /**
   * The Radio button for the HotSwap 2 option.
   */
  private Button radHotSwap2;
  /**
   * The tools.jar label.
   */
  private Label lblToolsJar;
  /**
   * The tools.jar filename.
   */
  private Text txtToolsJar;
  /**
   * The button for the tools.jar file browse option.
   */
  private Button btnToolsJar;
  /**
   * The check box for the replace class loader option.
   */
  private Button chkReplaceClassLoader;
  /**
   * The check box for the TCP/IP port.
   */
  private Button chkTcpIpPort;
  /**
   * The TCP/IP port number.
   */
  private Text txtTcpIpPort;
  /**
   * The suspend VM option check box.
   */
  private Button chkSuspendVm;
  /**
   * The trap all methods option check box.
   */
  private Button chkTrapAllMethods;
  /**
   * The optimize loading time option check box.
   */
  private Button chkOptimizeLoadingTime;
  /**
   * The excluded types option check box.
   */
  private Button chkExcludedTypes;
  /**
   * The excluded types class names.
   */
  private Text txtExcludedTypes;
  /**
   * The replace excluded types option check box.
   */
  private Button chkReplaceExcludedTypes;
  /**
   * The trap ZenmeFen aspects option check box.
   */
  private Button chkTrapZenmefenAspects;
  /**
   * The run-time weaver option check box.
   */
  private Button chkRuntimeWeaver;
  /**
   * The run-time weaver heuristics option check box.
   */
  private Button chkRuntimeWeaverHeuristics;
  /**
   * The heuristic class name.
   */
  private Text txtRuntimeWeaverHeuristics;
  /**
   * The application server option check box.
   */
  private Button chkApplicationServer;
  /**
   * The tab's image, made on the first call of getImage and disposed with the tab.
   */
  private Image image;

  /**
   * Enables or disabled the HotSwap 1 controls based on the given selection
   * variable.
   * @param selection <code>true</code> if HotSwap 1 is enabled (otherwise
   * <code>false</code>).
   */
  private void selectHotSwap1(boolean selection) {
    radHotSwap1.setSelection(selection);
    enableHotSwap1(selection);
  }

  /**
   * Depending on the given selection variable, the HotSwap 1 controls
   * are enabled or disabled.
   * @param enabled <code>true</code> if enabled (otherwise <code>false</code>).
   */
  private void enableHotSwap1(boolean enabled) {
    // Does nothing unless the HotSwap 1 radio is selected. A deselect event for this radio
    // therefore leaves the control states set by HotSwap 2 as they are. The tools.jar, class
    // loader, port, suspend and loading-time controls follow the enabled flag. The
    // aspect-trapping, weaver and application server controls are always disabled in this mode.
    if (radHotSwap1.getSelection()) {
      lblToolsJar.setEnabled(enabled);
      txtToolsJar.setEnabled(enabled);
      btnToolsJar.setEnabled(enabled);
      chkReplaceClassLoader.setEnabled(enabled);
      chkTcpIpPort.setEnabled(enabled);
      // The port field follows its check box, so this is called after the check box state changes,
      // not in place of it.
      enableTcpIpPort(enabled);
      chkSuspendVm.setEnabled(enabled);
      chkTrapAllMethods.setEnabled(enabled);
      chkOptimizeLoadingTime.setEnabled(enabled);
      chkExcludedTypes.setEnabled(enabled);
      enableExcludedTypes(enabled);
      chkReplaceExcludedTypes.setEnabled(enabled);
      // HotSwap 1 never offers these options, whatever the flag is.
      chkTrapZenmefenAspects.setEnabled(false);
      chkRuntimeWeaver.setEnabled(false);
      enableRuntimeWeaver(false);
      chkApplicationServer.setEnabled(false);
    }
  }

  /**
   * Enables or disabled the HotSwap 2 controls based on the given selection
   * variable.
   * @param selection <code>true</code> if HotSwap 2 is enabled (otherwise
   * <code>false</code>).
   */
  private void selectHotSwap2(boolean selection) {
    radHotSwap2.setSelection(selection);
    enableHotSwap2(selection);
  }

  /**
   * Depending on the given selection variable, the HotSwap 2 controls
   * are enabled or disabled.
   * @param enabled <code>true</code> if enabled (otherwise <code>false</code>).
   */
  private void enableHotSwap2(boolean enabled) {
    // Does nothing unless the HotSwap 2 radio is selected. This mirrors enableHotSwap1. Every
    // HotSwap-1-only control is forced off here, and the shared controls follow the enabled flag.
    if (radHotSwap2.getSelection()) {
      lblToolsJar.setEnabled(false);
      txtToolsJar.setEnabled(false);
      btnToolsJar.setEnabled(false);
      chkReplaceClassLoader.setEnabled(false);
      chkTcpIpPort.setEnabled(false);
      enableTcpIpPort(false);
      chkSuspendVm.setEnabled(false);
      chkTrapAllMethods.setEnabled(enabled);
      chkOptimizeLoadingTime.setEnabled(false);
      chkExcludedTypes.setEnabled(enabled);
      enableExcludedTypes(enabled);
      chkReplaceExcludedTypes.setEnabled(enabled);
      chkTrapZenmefenAspects.setEnabled(enabled);
      // The run-time weaver and the application server mode exclude each other. The weaver may be
      // enabled only while the server box is unchecked.
      if (!chkApplicationServer.getSelection()) {
      	chkRuntimeWeaver.setEnabled(enabled);
        enableRuntimeWeaver(enabled);
      }
      else {
      	chkRuntimeWeaver.setEnabled(false);
        enableRuntimeWeaver(false);        
      }
      // This check reads the weaver selection after the branch above has run. A checked weaver
      // keeps the server box disabled even when the flag is true.
      if (!chkRuntimeWeaver.getSelection()) {
      	chkApplicationServer.setEnabled(enabled);
	  }
      else {
      	chkApplicationServer.setEnabled(false);        
      }
    }
  }

  /**
   * Changes the location of the fully qualified name of the tools.jar file.
   * @param newFilename the new name of the tools.jar file (including
   * location).
   */
  private void modifyToolsJar(final String newFilename) {
    txtToolsJar.setText(newFilename);
  }

  /**
   * Enables the replace class loader option.  
   * @param selection <code>true</code> if the replace class loader option is
   * selected (otherwise <code>false</code>).
   */
  private void selectReplaceClassLoader(final boolean selection) {
    chkReplaceClassLoader.setSelection(selection);
  }

  /**
   * Selects or deselects the TCP/IP port.  
   * @param selection <code>true</code> if the TCP/IP port is selected
   * (otherwise <code>false</code>).
   */
  private void selectTcpIpPort(final boolean selection) {
    // The check box is set before the field is enabled, because enableTcpIpPort reads the check
    // box state.
    chkTcpIpPort.setSelection(selection);
    enableTcpIpPort(selection);
  }

  /**
   * Enables or disables the TCP/IP port field provided the TCP/IP port
   * check box is selected; otherwise the field is disabled.
   * @param selection <code>true</code> if the TCP/IP port selection is enabled
   * (otherwise <code>false</code>).
   */
  private void enableTcpIpPort(final boolean selection) {
    // The port field can be enabled only while its check box is checked. Otherwise it is always
    // disabled, whatever the argument is.
    if (chkTcpIpPort.getSelection()) {
      txtTcpIpPort.setEnabled(selection);
    }
    else {
      txtTcpIpPort.setEnabled(false);  	
    }
  }

  /**
   * Changes the TCP/IP port.
   * @param newPort the new TCP/IP port number.
   */
  private void modifyTcpIpPort(final int newPort) {
    // A stored port such as 8898 is shown as the text "8898". Setting the text fires the modify
    // listener, which revalidates the page.
    txtTcpIpPort.setText(String.valueOf(newPort));
  }

  /**
   * Enables the suspend VM option.
   * @param enabled <code>true</code> if the suspend VM option is selected
   * (otherwise <code>false</code>). 
   */
  private void selectSuspendVm(final boolean enabled) {
    chkSuspendVm.setSelection(enabled);
  }

  /**
   * Enables the trap all methods option.
   * @param enabled <code>true</code> if the trap all methods option is selected
   * (otherwise <code>false</code>). 
   */
  private void selectTrapAllMethods(final boolean enabled) {
    chkTrapAllMethods.setSelection(enabled);
  }

  /**
   * Enables the optimize loading time option.
   * @param enabled <code>true</code> if the optimize loading time option is
   * selected (otherwise <code>false</code>). 
   */
  private void selectOptimizeLoadingTime(final boolean enabled) {
    chkOptimizeLoadingTime.setSelection(enabled);
  }

  /**
   * Selects or deselects the excluded types option.
   * @param selection <code>true</code> if the excluded types option is
   * selected (otherwise <code>false</code>).
   */
  private void selectExcludedTypes(boolean selection) {
    chkExcludedTypes.setSelection(selection);
    enableExcludedTypes(selection);
  }

  /**
   * Enables or disables the excluded types field provided the excluded types
   * check box is selected; otherwise the field is disabled.
   * @param enabled <code>true</code> if the excluded types selection is enabled
   * (otherwise <code>false</code>).
   */
  private void enableExcludedTypes(final boolean enabled) {
    // The excluded types field can be enabled only while its check box is checked.
    if (chkExcludedTypes.getSelection()) {
      txtExcludedTypes.setEnabled(enabled);
    }
    else {
      txtExcludedTypes.setEnabled(false);  	
    }
  }

  /**
   * Changes the excluded types (list of full qualified names).
   * @param newExcludedTypes list of names of all classes exluded from the
   * HotSwapping.
   */
  private void modifyExcludedTypes(final String newExcludedTypes) {
    txtExcludedTypes.setText(newExcludedTypes);
  }

  /**
   * Enables the replace excluded types option.
   * @param selection <code>true</code> if the replace excluded types option is
   * selected (otherwise <code>false</code>). 
   */
  private void selectReplaceExcludedTypes(final boolean selection) {
    chkReplaceExcludedTypes.setSelection(selection);
  }

  /**
   * Enables the trap ZenmeFen aspects option.
   * @param selection <code>true</code> if the trap ZenmeFen aspects option is
   * selected (otherwise <code>false</code>). 
   */
  private void selectTrapZenmefenAspects(final boolean selection) {
    chkTrapZenmefenAspects.setSelection(selection);
  }

  /**
   * Enables the run-time weaver option. A selected run-time weaver disables
   * the application server mode.
   * @param selection <code>true</code> if the run-time weaver option is
   * selected (otherwise <code>false</code>). 
   */
  private void selectRuntimeWeaver(final boolean selection) {
    // The weaver's selection also controls whether the application server box can be used.
    // Checking the weaver disables that box, and unchecking it enables the box again.
    chkRuntimeWeaver.setSelection(selection);
    enableRuntimeWeaver(selection);
    chkApplicationServer.setEnabled(!selection);
  }

  /**
   * Enables or disables the run-time weaver heuristics controls provided the
   * run-time weaver is selected; otherwise they are disabled.
   * @param enabled <code>true</code> if the run-time weaver heuristics 
   * selection is
   * enabled (otherwise <code>false</code>).
   */
  private void enableRuntimeWeaver(final boolean enabled) {
    // The heuristics check box and its field are usable only while the weaver is checked. When the
    // weaver is unchecked, both are disabled, but their selection and text are kept.
    if (chkRuntimeWeaver.getSelection()) {
      chkRuntimeWeaverHeuristics.setEnabled(enabled);
      enableRuntimeWeaverHeuristics(enabled);
    }
    else {
      chkRuntimeWeaverHeuristics.setEnabled(false);  	
      enableRuntimeWeaverHeuristics(false);
    }
  }

  /**
   * Enables the run-time weaver heuristics option.
   * @param selection <code>true</code> if the run-time weaver heuristics option
   * is selected (otherwise <code>false</code>).
   */
  private void selectRuntimeWeaverHeuristics(final boolean selection) {
    chkRuntimeWeaverHeuristics.setSelection(selection);
    enableRuntimeWeaverHeuristics(selection);
  }

  /**
   * Enables or disables the run-time weaver heuristics class field provided
   * the run-time weaver heuristics check box is selected; otherwise the field
   * is disabled.
   * @param enabled <code>true</code> if the run-time weaver heuristics 
   * selection is enabled (otherwise <code>false</code>).
   */
  private void enableRuntimeWeaverHeuristics(final boolean enabled) {
    // The heuristics class field can be enabled only while its check box is checked.
    if (chkRuntimeWeaverHeuristics.getSelection()) {
      txtRuntimeWeaverHeuristics.setEnabled(enabled);
    }
    else {
      txtRuntimeWeaverHeuristics.setEnabled(false);  	
    }
  }

  /**
   * Sets a new run-time weaver heuristics class name.
   * @param newHeuristics the new run-time weaver heuristics class name.
   */
  private void modifyRuntimeWeaverHeuristics(final String newHeuristics) {
    txtRuntimeWeaverHeuristics.setText(newHeuristics);
  }

  /**
   * Enables the application server option. Enabling the application server
   * disables the run-time weaver.
   * @param selection <code>true</code> if the application server option is
   * selected (otherwise <code>false</code>).
   */
  private void selectApplicationServer(final boolean selection) {
    // The inverse of selectRuntimeWeaver: a checked server box disables the weaver check box and
    // its heuristics controls.
    chkApplicationServer.setSelection(selection);
  	chkRuntimeWeaver.setEnabled(!selection);
  	enableRuntimeWeaver(!selection);
  }

  /**
   * Defines the controls of this tab.
   * @param parent the parent of this controls.
   */
  public void createControl(final Composite parent) {
    /* define layout for this tab */
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());
    composite.setLayoutData(new GridData());
    setControl(composite);

    /* define group for HotSwap settings */
    Group hotSwapGroup = new Group(composite, SWT.NONE);
    hotSwapGroup.setText("ZenmeFen HotSwap settings:");
    GridLayout hotSwapLayout = new GridLayout();
    // A three-column grid is used. Full-width options span 3 columns, and label-plus-field rows
    // use one column for the label and two for the field.
    hotSwapLayout.numColumns = 3;
    hotSwapGroup.setLayout(hotSwapLayout);
    GridData gridData = new GridData();
    // With WIDTH_HINT = 460 the group is 476 pixels wide. The extra 16 pixels leave room for the
    // group's border around 460-pixel rows.
    gridData.widthHint = WIDTH_HINT+16;
    hotSwapGroup.setLayoutData(gridData);
    
    /* define 'Enable Hotswap 1' radio button */
    Button buttonRadHotSwap1 = new Button(hotSwapGroup, SWT.RADIO);
    buttonRadHotSwap1.setText("Enable ZenmeFen HotSwap 1 (deprecated)");
    GridData gridDataRadHotSwap1 = new GridData();
    // 460 / 2 = 230 pixels, so the two radios share one row, with the second radio spanning the
    // remaining two columns.
    gridDataRadHotSwap1.widthHint = WIDTH_HINT/2;
    buttonRadHotSwap1.setLayoutData(gridDataRadHotSwap1);
    radHotSwap1 = buttonRadHotSwap1;

    /* define 'Enable Hotswap 2' radio button */
    Button buttonRadHotSwap2 = new Button(hotSwapGroup, SWT.RADIO);
    buttonRadHotSwap2.setText("Enable ZenmeFen HotSwap 2 (recommended)");
    GridData gridDataRadHotSwap2 = new GridData();
    gridDataRadHotSwap2.horizontalSpan = 2;
    gridDataRadHotSwap2.widthHint = WIDTH_HINT/2;
    buttonRadHotSwap2.setLayoutData(gridDataRadHotSwap2);
    radHotSwap2 = buttonRadHotSwap2;

    /* define tools.jar location label */
    Label labelToolsJar = new Label(hotSwapGroup, SWT.NONE);
    labelToolsJar.setText("Location of tools.jar:");
    GridData gridDataToolsJar = new GridData();
    gridDataToolsJar.widthHint = WIDTH_HINT/2;
    labelToolsJar.setLayoutData(gridDataToolsJar);
    lblToolsJar = labelToolsJar;
    
    /* define tools.jar filename and location text field */
    Text textToolsJar = new Text(hotSwapGroup, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    GridData gridDataTextToolsJar = new GridData(GridData.FILL_HORIZONTAL);
    textToolsJar.setLayoutData(gridDataTextToolsJar);
    txtToolsJar = textToolsJar;
   
    /* define 'Browse...' button for the selction of the tools.jar file */
    Button buttonToolsJar = new Button(hotSwapGroup, SWT.PUSH);
    buttonToolsJar.setText("Browse...");
    GridData gridDataButtonToolsJar = new GridData();
    gridDataButtonToolsJar.horizontalAlignment = SWT.END;
    gridDataButtonToolsJar.widthHint = 80;
    buttonToolsJar.setLayoutData(gridDataButtonToolsJar);
    btnToolsJar = buttonToolsJar;
    
    /* define 'Replace Standard Class Loader' option */
    Button buttonCheckReplaceClassLoader = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckReplaceClassLoader.setText("Replace standard class loader");
    GridData gridDataCheckReplaceClassLoader = new GridData();
    gridDataCheckReplaceClassLoader.horizontalSpan = 3;
    gridDataCheckReplaceClassLoader.widthHint = WIDTH_HINT;
    buttonCheckReplaceClassLoader.setLayoutData(gridDataCheckReplaceClassLoader);
    chkReplaceClassLoader = buttonCheckReplaceClassLoader;

    /* define 'TCP/IP port' checkbox */
    Button buttonCheckTcpIpPort = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckTcpIpPort.setText("TCP/IP port:");
    GridData gridDataCheckTcpIpPort = new GridData();
    gridDataCheckTcpIpPort.widthHint = WIDTH_HINT/2;
    buttonCheckTcpIpPort.setLayoutData(gridDataCheckTcpIpPort);
    chkTcpIpPort = buttonCheckTcpIpPort;

    /* define 'TCP/IP port' number */
    Text textTcpIpPort = new Text(hotSwapGroup, SWT.SINGLE | SWT.BORDER);
    GridData gridDataTextTcpIpPort = new GridData(GridData.FILL_HORIZONTAL);
    gridDataTextTcpIpPort.horizontalSpan = 2; 
    textTcpIpPort.setLayoutData(gridDataTextTcpIpPort);
    txtTcpIpPort = textTcpIpPort;

    /* define 'Suspend VM' option */
    Button buttonCheckSuspendVm = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckSuspendVm.setText("Suspend VM");
    GridData gridDataCheckSuspendVm = new GridData();
    gridDataCheckSuspendVm.horizontalSpan = 3;
    gridDataCheckSuspendVm.widthHint = WIDTH_HINT;
    buttonCheckSuspendVm.setLayoutData(gridDataCheckSuspendVm);
    chkSuspendVm = buttonCheckSuspendVm;

    /* define 'Trap all methods' option */
    Button buttonCheckTrapAllMethods = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckTrapAllMethods.setText("Trap all methods");
    GridData gridDataCheckTrapAllMethods = new GridData();
    gridDataCheckTrapAllMethods.horizontalSpan = 3;
    gridDataCheckTrapAllMethods.widthHint = WIDTH_HINT;
    buttonCheckTrapAllMethods.setLayoutData(gridDataCheckTrapAllMethods);
    chkTrapAllMethods = buttonCheckTrapAllMethods;

    /* define 'Optimize loading time' option */
    Button buttonCheckOptimizeLoadingTime = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckOptimizeLoadingTime.setText("Optimize loading time");
    GridData gridDataCheckOptimizeLoadingTime = new GridData();
    gridDataCheckOptimizeLoadingTime.horizontalSpan = 3;
    gridDataCheckOptimizeLoadingTime.widthHint = WIDTH_HINT;
    buttonCheckOptimizeLoadingTime.setLayoutData(gridDataCheckOptimizeLoadingTime);
    chkOptimizeLoadingTime = buttonCheckOptimizeLoadingTime;

    /* define 'Excluded types' checkbox */
    Button buttonCheckExcludedTypes = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckExcludedTypes.setText("Excluded types:");
    GridData gridDataCheckExcludedTypes = new GridData();
    gridDataCheckExcludedTypes.widthHint = WIDTH_HINT/2;
    buttonCheckExcludedTypes.setLayoutData(gridDataCheckExcludedTypes);
    chkExcludedTypes = buttonCheckExcludedTypes;

    /* define 'Excluded types' text field */
    Text textExcludedTypes = new Text(hotSwapGroup, SWT.SINGLE | SWT.BORDER);
    GridData gridDataTextExcludedTypes = new GridData(GridData.FILL_HORIZONTAL);
    gridDataTextExcludedTypes.horizontalSpan = 2; 
    textExcludedTypes.setLayoutData(gridDataTextExcludedTypes);
    txtExcludedTypes = textExcludedTypes;

    /* define 'Replace excluded types' option */
    Button buttonCheckReplaceExcludedTypes = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckReplaceExcludedTypes.setText("Replace excluded types");
    GridData gridDataCheckReplaceExcludedTypes = new GridData();
    gridDataCheckReplaceExcludedTypes.horizontalSpan = 3;
    gridDataCheckReplaceExcludedTypes.widthHint = WIDTH_HINT;
    buttonCheckReplaceExcludedTypes.setLayoutData(gridDataCheckReplaceExcludedTypes);
    chkReplaceExcludedTypes = buttonCheckReplaceExcludedTypes;

    /* define 'Trap Zenmefen aspects' option */
    Button buttonCheckTrapZenmefenAspects = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckTrapZenmefenAspects.setText("Trap ZenmeFen aspects");
    GridData gridDataCheckTrapZenmefenAspects = new GridData();
    gridDataCheckTrapZenmefenAspects.horizontalSpan = 3;
    gridDataCheckTrapZenmefenAspects.widthHint = WIDTH_HINT;
    buttonCheckTrapZenmefenAspects.setLayoutData(gridDataCheckTrapZenmefenAspects);
    chkTrapZenmefenAspects = buttonCheckTrapZenmefenAspects;

    /* define 'Enable run-time weaver' option */
    Button buttonCheckRuntimeWeaver = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckRuntimeWeaver.setText("Enable run-time weaver");
    GridData gridDataCheckRuntimeWeaver = new GridData();
    gridDataCheckRuntimeWeaver.horizontalSpan = 3;
    gridDataCheckRuntimeWeaver.widthHint = WIDTH_HINT;
    buttonCheckRuntimeWeaver.setLayoutData(gridDataCheckRuntimeWeaver);
    chkRuntimeWeaver = buttonCheckRuntimeWeaver;

    /* define 'Run-time weaver heuristics class' checkbox */
    Button buttonCheckRuntimeWeaverHeuristics = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckRuntimeWeaverHeuristics.setText("Run-time weaver heuristics class:");
    GridData gridDataCheckRuntimeWeaverHeuristics = new GridData();
    gridDataCheckRuntimeWeaverHeuristics.widthHint = WIDTH_HINT/2;
    buttonCheckRuntimeWeaverHeuristics.setLayoutData(gridDataCheckRuntimeWeaverHeuristics);
    chkRuntimeWeaverHeuristics = buttonCheckRuntimeWeaverHeuristics;

    /* define 'Run-time weaver heuristics class' text field */
    Text textRuntimeWeaverHeuristics = new Text(hotSwapGroup, SWT.SINGLE | SWT.BORDER);
    GridData gridDataTextRuntimeWeaverHeuristics = new GridData(GridData.FILL_HORIZONTAL);
    gridDataTextRuntimeWeaverHeuristics.horizontalSpan = 2; 
    textRuntimeWeaverHeuristics.setLayoutData(gridDataTextRuntimeWeaverHeuristics);
    txtRuntimeWeaverHeuristics = textRuntimeWeaverHeuristics;

    /* define 'Enable application server mode' option */
    Button buttonCheckApplicationServer = new Button(hotSwapGroup, SWT.CHECK);
    buttonCheckApplicationServer.setText("Enable application server mode");
    GridData gridDataCheckApplicationServer = new GridData();
    gridDataCheckApplicationServer.horizontalSpan = 3;
    gridDataCheckApplicationServer.widthHint = WIDTH_HINT;
    buttonCheckApplicationServer.setLayoutData(gridDataCheckApplicationServer);
    chkApplicationServer = buttonCheckApplicationServer;

    /* listener for the 'Enable Hotswap 1' RadioButton */
    radHotSwap1.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectHotSwap1(radHotSwap1.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the 'Enable Hotswap 2' RadioButton */
    radHotSwap2.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectHotSwap2(radHotSwap2.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the change of the tools.jar field */
    txtToolsJar.addModifyListener(new ModifyListener() {
      // Every edit, including ones made through modifyToolsJar while settings are loading,
      // revalidates the page so the error message stays current.
      public void modifyText(ModifyEvent modifyEvent) {
	    validatePage();
        updateLaunchConfigurationDialog();
	  }
    });

    /* listener for the tools.jar 'Browse...' button */
    btnToolsJar.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        // Returns null when the dialog is cancelled. In that case the field keeps its path.
        IPath path = chooseToolsFile();
	    if (path != null)
          modifyToolsJar(path.toOSString());
      }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the 'Replace standard class loader' checkbox */
    chkReplaceClassLoader.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectReplaceClassLoader(chkReplaceClassLoader.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the 'TCP/IP port' checkbox */
    chkTcpIpPort.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectTcpIpPort(chkTcpIpPort.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the change of the tcp/ip port field */
    txtTcpIpPort.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent modifyEvent) {
	    validatePage();
        updateLaunchConfigurationDialog();
	  }
    });

    /* listener for the 'Suspend VM' checkbox */
    chkSuspendVm.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectSuspendVm(chkSuspendVm.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the 'Trap all methods' checkbox */
    chkTrapAllMethods.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectTrapAllMethods(chkTrapAllMethods.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the 'Optimize loading time' checkbox */
    chkOptimizeLoadingTime.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectOptimizeLoadingTime(chkOptimizeLoadingTime.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the 'Excluded types' checkbox */
    chkExcludedTypes.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectExcludedTypes(chkExcludedTypes.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the change of the excluded types field */
    txtExcludedTypes.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent modifyEvent) {
	    validatePage();
        updateLaunchConfigurationDialog();
	  }
    });

    /* listener for the 'Replace excluded types' checkbox */
    chkReplaceExcludedTypes.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectReplaceExcludedTypes(chkReplaceExcludedTypes.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the 'Trap ZenmeFen aspects' checkbox */
    chkTrapZenmefenAspects.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectTrapZenmefenAspects(chkTrapZenmefenAspects.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the 'Enable run-time weaver' checkbox */
    chkRuntimeWeaver.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectRuntimeWeaver(chkRuntimeWeaver.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the 'Run-time weaver heuristics class' checkbox */
    chkRuntimeWeaverHeuristics.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectRuntimeWeaverHeuristics(chkRuntimeWeaverHeuristics.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

    /* listener for the change of the run-time weaver heuristics class field */
    txtRuntimeWeaverHeuristics.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent modifyEvent) {
	    validatePage();
        updateLaunchConfigurationDialog();
	  }
    });

    /* listener for the 'Enable application server' checkbox */
    chkApplicationServer.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent selectionEvent) {
        selectApplicationServer(chkApplicationServer.getSelection());
        updateLaunchConfigurationDialog();
	  }
	  	  
      public void widgetDefaultSelected(SelectionEvent selectionEvent) {
	  }
    });

  }

  /**
   * Open the <code>FileDialog</code> to choose the tools.jar file.
   * @return the tools.jar file.
   */
  private IPath chooseToolsFile() {
    // The dialog has no filter, so any file can be picked. validatePage is what checks that the
    // chosen file looks like tools.jar.
    FileDialog dialog = new FileDialog(this.getShell());
    dialog.setText("Select the tools.jar file:");
    String path = dialog.open();
    
    // FileDialog.open returns null on cancel. A chosen path is made absolute so it can be stored
    // as an OS path string.
    if (path != null)
      return new Path(path).makeAbsolute();
    else
      return null;
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.ui.ILaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
   */
  public boolean isValid(final ILaunchConfiguration launchConfig) {
    // Both the base tab's checks and this page's own checks must pass. validatePage also updates
    // the error message and the dirty flag as a side effect.
    if (!super.isValid(launchConfig) || !validatePage())
      return false;

    return true;
  }

  /**
   * Returns whether this page is valid (contains valid contents).
   * @return <code>true</code> if the page is valid; otherwise <code>false</code>
   */
  private boolean validatePage() {
    boolean error= false;

    if(!error) {
      try {
    	String filename = txtToolsJar.getText();
    	File file = new File(filename);
    	// The path is rejected when it does not contain "tools.jar" or does not exist. An empty
    	// path passes in both modes: the HotSwap 1 runtime needs no tools.jar (Java 9 and later
    	// have none).
    	if (!filename.equals("")
    		&& ((filename.indexOf("tools.jar") == -1) || !file.exists())) {
    	  setErrorMessage("The file you selected is not a valid tools.jar file.");
		  error = true;
    	}
	  } catch (NullPointerException ne) {
    	setErrorMessage("The file you selected is not a valid tools.jar file.");
	    error = true;
	  }
    }
    if(!error) {
        try {
          // Any text that does not parse, such as "abc", is rejected, and so is a port of 0 or
          // below. Throwing NumberFormatException lets the range check share the parse-error
          // message.
          int port = Integer.parseInt(txtTcpIpPort.getText());
          if (port < 1)
            throw new NumberFormatException(); 
	    } catch (NumberFormatException ne) {
    	    setErrorMessage("The TCP/IP port must be an integer that is larger than 0.");
	        error = true;
	    }
    }

    // The dirty flag is set from the validation result itself.
    setDirty(error);
    // Passing null clears a message left by an earlier failed check.
    if (!error)
      setErrorMessage(null);
    return !error;
  }

  /**
   * Examine the provided ILaunchConfiguration for settings that this tab cares about and
   * configure the state of this tab's controls accordingly (based on the settings).
   *
   * @param config the launch configuration to initialize the tab controls from
   */
  public void initializeFrom(final ILaunchConfiguration config) {
    // Each call reloads every control from the configuration, so values that were edited but never
    // applied are replaced.
    updateRuntimeOption(config);
  }

  /**
   * Updates the run-time options based on the current configuration.
   * @param configuration the configuration.
   */
  private void updateRuntimeOption(final ILaunchConfiguration configuration) { 
    // For each attribute, the default is kept when reading fails. The CoreException is logged and
    // does not stop the remaining attributes from loading.
    boolean hotSwap1 = HOTSWAP1_DEFAULT;
    try {
      hotSwap1 = configuration.getAttribute("zenmefen.hotswap1", HOTSWAP1_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean hotSwap2 = HOTSWAP2_DEFAULT;
    try {
      hotSwap2 = configuration.getAttribute("zenmefen.hotswap2", HOTSWAP2_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    String toolsJar = TOOLS_JAR_DEFAULT;
    try {
      toolsJar = configuration.getAttribute("zenmefen.toolsjar", TOOLS_JAR_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean replaceClassLoader = REPLACE_CLASS_LOADER_DEFAULT;
    try {
      replaceClassLoader = configuration.getAttribute("zenmefen.replaceclassloader", REPLACE_CLASS_LOADER_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean tcpIpPortSelected = TCP_IP_PORT_SELECTED_DEFAULT;
    try {
      tcpIpPortSelected = configuration.getAttribute("zenmefen.tcpipportselected", TCP_IP_PORT_SELECTED_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    int tcpIpPort = TCP_IP_PORT_DEFAULT;
    try {
      tcpIpPort = configuration.getAttribute("zenmefen.tcpipport", TCP_IP_PORT_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean suspendVm = SUSPEND_VM_DEFAULT;
    try {
      suspendVm = configuration.getAttribute("zenmefen.suspendvm", SUSPEND_VM_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean trapAllMethods = TRAP_ALL_METHODS_DEFAULT;
    try {
      trapAllMethods = configuration.getAttribute("zenmefen.trapallmethods", TRAP_ALL_METHODS_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean optimizeLoadingTime = OPTIMIZE_LOADING_TIME_DEFAULT;
    try {
      optimizeLoadingTime = configuration.getAttribute("zenmefen.optimizeloadingtime", OPTIMIZE_LOADING_TIME_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean excludedTypesSelected = EXCLUDED_TYPES_SELECTED_DEFAULT;
    try {
      excludedTypesSelected = configuration.getAttribute("zenmefen.excludedtypesselected", EXCLUDED_TYPES_SELECTED_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    String excludedTypes = EXCLUDED_TYPES_DEFAULT;
    try {
      excludedTypes = configuration.getAttribute("zenmefen.excludedtypes", EXCLUDED_TYPES_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean replaceExcludedTypes = REPLACE_EXCLUDED_TYPES_DEFAULT;
    try {
      replaceExcludedTypes = configuration.getAttribute("zenmefen.replaceexcludedtypes", REPLACE_EXCLUDED_TYPES_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean trapZenmefenAspects = TRAP_ZENMEFEN_ASPECTS_DEFAULT;
    try {
      trapZenmefenAspects = configuration.getAttribute("zenmefen.trapjascoaspects", TRAP_ZENMEFEN_ASPECTS_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean runtimeWeaver = RUNTIME_WEAVER_DEFAULT;
    try {
      runtimeWeaver = configuration.getAttribute("zenmefen.runtimeweaver", RUNTIME_WEAVER_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean runtimeWeaverHeuristicsSelected = RUNTIME_WEAVER_HEURISTICS_SELECTED_DEFAULT;
    try {
      runtimeWeaverHeuristicsSelected = configuration.getAttribute("zenmefen.runtimeweaverheuristicsselected", RUNTIME_WEAVER_HEURISTICS_SELECTED_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    String runtimeWeaverHeuristics = RUNTIME_WEAVER_HEURISTICS_DEFAULT;
    try {
      runtimeWeaverHeuristics = configuration.getAttribute("zenmefen.runtimeweaverheuristics", RUNTIME_WEAVER_HEURISTICS_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}
    
    boolean applicationServer = APPLICATION_SERVER_DEFAULT;
    try {
      applicationServer = configuration.getAttribute("zenmefen.applicationserver", APPLICATION_SERVER_DEFAULT);
    } catch(CoreException ce) {ZenmefenPlugin.log(ce);}

    // The order here matters. Each text is set before its check box, because the enable helpers
    // read check box state. The application server is applied before the weaver, so the weaver's
    // rule on the server box is the one that remains.
    selectApplicationServer(applicationServer);
    modifyRuntimeWeaverHeuristics(runtimeWeaverHeuristics);
    selectRuntimeWeaverHeuristics(runtimeWeaverHeuristicsSelected);
    // This call also enables or disables the application server box according to the stored weaver
    // value, which overrides the state selectApplicationServer left behind.
    selectRuntimeWeaver(runtimeWeaver);
    selectTrapZenmefenAspects(trapZenmefenAspects);
    selectReplaceExcludedTypes(replaceExcludedTypes);
    modifyExcludedTypes(excludedTypes);
    selectExcludedTypes(excludedTypesSelected);
    selectOptimizeLoadingTime(optimizeLoadingTime);
    selectTrapAllMethods(trapAllMethods);
    selectSuspendVm(suspendVm);
    // The port text is set before the port check box, so the enable step sees the final check box
    // state.
    modifyTcpIpPort(tcpIpPort);
    selectTcpIpPort(tcpIpPortSelected);
    selectReplaceClassLoader(replaceClassLoader);
    modifyToolsJar(toolsJar);
    // HotSwap 2 is applied before HotSwap 1. If the configuration marks both as true, HotSwap 1 is
    // the mode whose enable rules end up on screen.
    selectHotSwap2(hotSwap2);
    selectHotSwap1(hotSwap1);
  }

  /**
   * Modify the configuration with the states from the tab controls.
   * @param config the launch configuration to set with the attributes specified in this tab.
   */
  public void performApply(final ILaunchConfigurationWorkingCopy config) {
    config.setAttribute("zenmefen.hotswap1", radHotSwap1.getSelection());
    config.setAttribute("zenmefen.hotswap2", radHotSwap2.getSelection());
    config.setAttribute("zenmefen.toolsjar", txtToolsJar.getText());
    config.setAttribute("zenmefen.replaceclassloader", chkReplaceClassLoader.getSelection());
    config.setAttribute("zenmefen.tcpipportselected", chkTcpIpPort.getSelection());    
    // Text that does not parse as a number is saved as the default port 8898. An out-of-range
    // number such as 0 is saved unchanged, because only the parse is checked here.
    int tcpIpPort;
    try {
      tcpIpPort = Integer.parseInt(txtTcpIpPort.getText());
    } catch (NumberFormatException ne) {
      tcpIpPort = TCP_IP_PORT_DEFAULT;
    }
    config.setAttribute("zenmefen.tcpipport", tcpIpPort);
    config.setAttribute("zenmefen.suspendvm", chkSuspendVm.getSelection());
    config.setAttribute("zenmefen.trapallmethods", chkTrapAllMethods.getSelection());
    config.setAttribute("zenmefen.optimizeloadingtime", chkOptimizeLoadingTime.getSelection());
    config.setAttribute("zenmefen.excludedtypesselected", chkExcludedTypes.getSelection());
    config.setAttribute("zenmefen.excludedtypes", txtExcludedTypes.getText());
    config.setAttribute("zenmefen.replaceexcludedtypes", chkReplaceExcludedTypes.getSelection());
    config.setAttribute("zenmefen.trapjascoaspects", chkTrapZenmefenAspects.getSelection());
    config.setAttribute("zenmefen.runtimeweaver", chkRuntimeWeaver.getSelection());
    config.setAttribute("zenmefen.runtimeweaverheuristicsselected", chkRuntimeWeaverHeuristics.getSelection());
    config.setAttribute("zenmefen.runtimeweaverheuristics", txtRuntimeWeaverHeuristics.getText());
    config.setAttribute("zenmefen.applicationserver", chkApplicationServer.getSelection());
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.ui.ILaunchConfigurationTab#dispose()
   */
  public void dispose() {
    if (image != null)
      image.dispose();
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
   */
  public void setDefaults(final ILaunchConfigurationWorkingCopy config) {
    /* ignore */
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getName()
   */
  public String getName() {
    return TAB_NAME;
  }

  /* (non-Javadoc)
   * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getImage()
   */
  public Image getImage() {
    if (image == null) {
      ImageDescriptor imageDescriptor = ZenmefenPlugin.getImageDescriptor("zenmefen.gif");
      image = imageDescriptor.createImage();
    }
    return image;
  }
}
