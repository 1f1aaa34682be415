/*
 * Builds a launch-dialog tab with two groups of options, each mostly guarded by a checkbox, and
 * copies those options between the widgets and a launch configuration. initializeFrom reads each
 * "zenmefen." attribute and pushes the values into the widgets; when an attribute is missing or
 * cannot be read, it uses the public default constants instead. performApply reads the widgets
 * back and writes the same keys, so the key strings in the two methods must match exactly.
 * Listeners keep an option's input enabled only while its checkbox is ticked, re-run validation
 * when a text field changes, and ask the dialog to refresh. The widgets exist only after
 * createControl has run, so every method that touches them depends on it running first.
 */
package ui.zenmefen.runner;

import org.eclipse.core.runtime.CoreException;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * class for the General tab of the ZenmeFen Run Configuration dialog.
 */
public class ZenmefenGeneralOptionsTab extends JavaLaunchTab {

    private static final String TAB_NAME = "General";

    // the hints on the preferred width of the columns in the group
    private static final int WIDTH_HINT = 460;

    // constants for the logging levels
    public static final int NORMAL_LOGGING_LEVEL = 0;
    /**
     * These values also serve as combo positions, because createControl adds each item at the
     * index given by its constant; the stored "zenmefen.logginglevel" attribute is therefore the
     * combo selection index.
     */
    public static final int NO_WARNINGS_LOGGING_LEVEL = 1;
    public static final int SILENT_LOGGING_LEVEL = 2;

    // constants for the default settings of the properties
    public static final boolean DEBUG_DEFAULT = false;
    /**
     * Each *_DEFAULT is the fallback passed to getAttribute when a key is absent or unreadable;
     * the numeric ones also replace unparsable text in performApply.
     */
    public static final boolean LOGGING_LEVEL_SELECTED_DEFAULT = false;
    public static final int LOGGING_LEVEL_DEFAULT = NORMAL_LOGGING_LEVEL;
    public static final boolean LOADING_INTERVAL_SELECTED_DEFAULT = false;
    /**
     * Also the value saved when the interval text cannot be parsed, e.g. "abc" is stored as 1000.
     */
    public static final int LOADING_INTERVAL_DEFAULT = 1000;
    public static final boolean LOADING_PRIORITY_SELECTED_DEFAULT = false;
    /**
     * Thread.NORM_PRIORITY is 5, inside the 1 to 10 range that validatePage accepts.
     */
    public static final int LOADING_PRIORITY_DEFAULT = Thread.NORM_PRIORITY;
    public static final boolean LOADING_PATH_SELECTED_DEFAULT = false;
    /**
     * The path is never checked by validatePage, so an empty value passes.
     */
    public static final String LOADING_PATH_DEFAULT = "";
    /**
     * Jutta starts enabled, so a configuration without this key shows the cache-size checkbox and
     * the pre-defined cache checkbox as usable.
     */
    public static final boolean JUTTA_DEFAULT = true;
    public static final boolean CACHE_SIZE_SELECTED_DEFAULT = false;
    /**
     * Used when "zenmefen.cachesize" is absent, and in place of unparsable cache-size text on
     * apply.
     */
    public static final int CACHE_SIZE_DEFAULT = 10000;
    public static final boolean PREDEFINED_CACHE_DEFAULT = true;

    // components
    private Button chkDebug;  // checkbox: enable debugging
    private Button chkLoggingLevel;  // checkbox: logging level
    private Combo cboLoggingLevel;  // combobox: logging level
    private Button chkLoadingInterval;  // checkbox: loading interval
    private Text txtLoadingInterval;  // text: loading interval
    private Button chkLoadingPriority;  // checkbox: loading priority
    private Text txtLoadingPriority;  // text: loading priority
    private Button chkLoadingPath;  // checkbox: loading path
    private Text txtLoadingPath;  // text: loading path
    private Button chkJutta;  // checkbox: jutta
    private Button chkCacheSize;  // checkbox: cache size
    private Text txtCacheSize;  // text: cache size
    private Button chkPredefinedCache;  // checkbox: predefined cache
    /**
     * Created lazily by getImage and released by dispose; it is owned by this tab.
     */
    private Image image;  // the tab's image, made once

    /**
     * enables or disables debugging.
     * @param selection true to enable, false to disable
     */
    private void enableDebugging(boolean selection) {
        // Debugging has no dependent widget, so only the checkbox state changes.
        chkDebug.setSelection(selection);
    }

    /**
     * enables or disables the logging level.
     * @param selection true to enable, false to disable
     */
    private void enableLoggingLevel(boolean selection) {
        chkLoggingLevel.setSelection(selection);
        // The combo is disabled but keeps its selection, and performApply still saves that index;
        // the separate "selected" flag records whether the level applies.
        cboLoggingLevel.setEnabled(selection);
    }

    /**
     * sets the logging level.
     * @param selectionIndex the index of the combobox item of the level to be set
     * @see #NORMAL_LOGGING_LEVEL
     * @see #NO_WARNINGS_LOGGING_LEVEL
     * @see #SILENT_LOGGING_LEVEL
     */
    private void setLoggingLevel(int selectionIndex) {
        // SWT ignores an out-of-range index, so a stored level such as 7 leaves the current
        // selection as it is.
        cboLoggingLevel.select(selectionIndex);
    }

    /**
     * enables or disables the loading interval.
     * @param selection true to enable, false to disable
     */
    private void enableLoadingInterval(boolean selection) {
        chkLoadingInterval.setSelection(selection);
        // Disabling keeps the typed text; it is still validated and saved.
        txtLoadingInterval.setEnabled(selection);
    }

    /**
     * sets the loading interval.
     * @param value the value of the loading interval to be set, between -1 and Integer.MAX_VALUE
     */
    private void setLoadingInterval(int value) {
        // In SWT, setting the text fires a modify event, so the listener runs validatePage and
        // refreshes the dialog.
        txtLoadingInterval.setText(String.valueOf(value));
    }

    /**
     * enables or disables the loading priority.
     * @param selection true to enable, false to disable
     */
    private void enableLoadingPriority(boolean selection) {
        chkLoadingPriority.setSelection(selection);
        txtLoadingPriority.setEnabled(selection);
    }

    /**
     * sets the loading priority.
     * @param value the value of the loading priority to be set, between 1 and 10
     */
    private void setLoadingPriority(int value) {
        // The priority is written as decimal text; any value outside 1 to 10 is reported later by
        // validatePage, not here.
        txtLoadingPriority.setText(String.valueOf(value));
    }

    /**
     * enables or disables the loading path.
     * @param selection true to enable, false to disable
     */
    private void enableLoadingPath(boolean selection) {
        chkLoadingPath.setSelection(selection);
        txtLoadingPath.setEnabled(selection);
    }

    /**
     * sets the loading path.
     * @param value the loading path to be set
     */
    private void setLoadingPath(String value) {
        // Like the other setters, this fires the modify listener and so triggers a validation of
        // the numeric fields.
        txtLoadingPath.setText(value);
    }

    /**
     * enables or disables the ZenmeFen Jutta.
     * @param selection true to enable, false to disable
     */
    private void enableZenmefenJutta(boolean selection) {
        // Jutta gates the whole lower group. For example, with Jutta off and cache size ticked,
        // the cache-size checkbox, its text and the pre-defined checkbox are disabled, but the
        // ticks are kept. Turning Jutta on again re-enables the text because the cache checkbox is
        // still ticked.
        chkJutta.setSelection(selection);
        chkCacheSize.setEnabled(selection);
        if (selection) {
            // Reuses the current cache checkbox state, so callers must set that checkbox before
            // calling this, as updateRuntimeOption does.
            enableCacheSize(chkCacheSize.getSelection());
        } else {
            // The text is disabled even if the cache checkbox is ticked; the checkbox selection is
            // left unchanged so it can be restored later.
            txtCacheSize.setEnabled(false);
        }
        chkPredefinedCache.setEnabled(selection);
    }

    /**
     * enables or disables the cache size.
     * @param selection true to enable, false to disable
     */
    private void enableCacheSize(boolean selection) {
        chkCacheSize.setSelection(selection);
        // Does not look at the Jutta checkbox. From the UI it runs only while the cache checkbox
        // is enabled, that is, while Jutta is on. In updateRuntimeOption, the following
        // enableZenmefenJutta call corrects the state.
        txtCacheSize.setEnabled(selection);
    }

    /**
     * sets the cache size.
     * @param value the value of the cache size to be set, between 0 and Integer.MAX_VALUE
     */
    private void setCacheSize(int value) {
        txtCacheSize.setText(String.valueOf(value));
    }

    /**
     * enables or disables to predefined cache.
     * @param selection true to enable, false to disable
     */
    private void enablePredefinedCache(boolean selection) {
        chkPredefinedCache.setSelection(selection);
    }

    /**
     * creates the controls of this launch configuration tab.
     * @param parent the parent composite to which the controls must be created
     */
    public void createControl(Composite parent) {
        // The composite becomes this tab's control through setControl, and both groups hang off
        // it.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData());
        setControl(composite);
        Group generalGroup = new Group(composite, SWT.NONE);
        generalGroup.setText("General settings:");
        GridLayout generalLayout = new GridLayout();
        // Two-column grid: widgets fill each row from left to right, so creation order decides
        // which checkbox sits beside which input.
        generalLayout.numColumns = 2;
        generalGroup.setLayout(generalLayout);
        GridData generalLayoutData = new GridData();
        // Both groups get the same fixed width of 476, so their columns line up.
        generalLayoutData.widthHint = 476;
        generalGroup.setLayoutData(generalLayoutData);
        Button debugButton = new Button(generalGroup, SWT.CHECK);
        debugButton.setText("Enable debugging");
        GridData debugButtonLD = new GridData();
        debugButtonLD.horizontalSpan = 2;
        // Full-row checkboxes span both columns at the whole hint width of 460.
        debugButtonLD.widthHint = WIDTH_HINT;
        debugButton.setLayoutData(debugButtonLD);
        chkDebug = debugButton;
        Button loggingLevelButton = new Button(generalGroup, SWT.CHECK);
        loggingLevelButton.setText("Logging level:");
        GridData loggingLevelButtonLD = new GridData();
        // Label checkboxes take 460 - 230 = 230 pixels; the input beside them fills the rest of
        // the row.
        loggingLevelButtonLD.widthHint = WIDTH_HINT-230;
        loggingLevelButton.setLayoutData(loggingLevelButtonLD);
        chkLoggingLevel = loggingLevelButton;
        Combo loggingLevelCombo = new Combo(generalGroup, SWT.READ_ONLY);
        // Inserting at the constant's index makes combo position 0, 1 and 2 equal the logging
        // level constants.
        loggingLevelCombo.add("Normal", NORMAL_LOGGING_LEVEL);
        loggingLevelCombo.add("No Warnings", NO_WARNINGS_LOGGING_LEVEL);
        loggingLevelCombo.add("Silent", SILENT_LOGGING_LEVEL);
        // FILL_HORIZONTAL lets the combo stretch over the second column.
        GridData loggingLevelComboLD = new GridData(GridData.FILL_HORIZONTAL);
        loggingLevelCombo.setLayoutData(loggingLevelComboLD);
        cboLoggingLevel = loggingLevelCombo;
        Button loadingIntervalButton = new Button(generalGroup, SWT.CHECK);
        loadingIntervalButton.setText("Connector loading interval:");
        GridData loadingIntervalButtonLD = new GridData();
        loadingIntervalButtonLD.widthHint = WIDTH_HINT-230;
        loadingIntervalButton.setLayoutData(loadingIntervalButtonLD);
        chkLoadingInterval = loadingIntervalButton;
        Text loadingIntervalText = new Text(generalGroup, SWT.SINGLE | SWT.BORDER);
        GridData loadingIntervalTextLD = new GridData(GridData.FILL_HORIZONTAL);
        loadingIntervalText.setLayoutData(loadingIntervalTextLD);
        txtLoadingInterval = loadingIntervalText;
        Button loadingPriorityButton = new Button(generalGroup, SWT.CHECK);
        loadingPriorityButton.setText("Connector loading priority:");
        GridData loadingPriorityButtonLD = new GridData();
        loadingPriorityButtonLD.widthHint = WIDTH_HINT-230;
        loadingPriorityButton.setLayoutData(loadingPriorityButtonLD);
        chkLoadingPriority = loadingPriorityButton;
        Text loadingPriorityText = new Text(generalGroup, SWT.SINGLE | SWT.BORDER);
        GridData loadingPriorityTextLD = new GridData(GridData.FILL_HORIZONTAL);
        loadingPriorityText.setLayoutData(loadingPriorityTextLD);
        txtLoadingPriority = loadingPriorityText;
        Button loadingPathButton = new Button(generalGroup, SWT.CHECK);
        loadingPathButton.setText("Connector loading path:");
        GridData loadingPathButtonLD = new GridData();
        loadingPathButtonLD.widthHint = WIDTH_HINT-230;
        loadingPathButton.setLayoutData(loadingPathButtonLD);
        chkLoadingPath = loadingPathButton;
        Text loadingPathText = new Text(generalGroup, SWT.SINGLE | SWT.BORDER);
        GridData loadingPathTextLD = new GridData(GridData.FILL_HORIZONTAL);
        loadingPathText.setLayoutData(loadingPathTextLD);
        txtLoadingPath = loadingPathText;
        Group juttaGroup = new Group(composite, SWT.NONE);
        juttaGroup.setText("ZenmeFen Jutta settings:");
        GridLayout juttaLayout = new GridLayout();
        juttaLayout.numColumns = 2;
        juttaGroup.setLayout(juttaLayout);
        GridData juttaLayoutData = new GridData();
        juttaLayoutData.widthHint = 476;
        juttaGroup.setLayoutData(juttaLayoutData);
        Button juttaButton = new Button(juttaGroup, SWT.CHECK);
        juttaButton.setText("Enable ZenmeFen Jutta");
        GridData juttaButtonLD = new GridData();
        juttaButtonLD.horizontalSpan = 2;
        juttaButtonLD.widthHint = WIDTH_HINT;
        juttaButton.setLayoutData(juttaButtonLD);
        chkJutta = juttaButton;
        Button cacheSizeButton = new Button(juttaGroup, SWT.CHECK);
        cacheSizeButton.setText("Cache size:");
        GridData cacheSizeButtonLD = new GridData();
        cacheSizeButtonLD.widthHint = WIDTH_HINT-230;
        cacheSizeButton.setLayoutData(cacheSizeButtonLD);
        chkCacheSize = cacheSizeButton;
        Text cacheSizeText = new Text(juttaGroup, SWT.SINGLE | SWT.BORDER);
        GridData cacheSizeTextLD = new GridData(GridData.FILL_HORIZONTAL);
        cacheSizeText.setLayoutData(cacheSizeTextLD);
        txtCacheSize = cacheSizeText;
        Button predefinedCacheButton = new Button(juttaGroup, SWT.CHECK);
        predefinedCacheButton.setText("Enable pre-defined cache");
        GridData predefinedCacheButtonLD = new GridData();
        predefinedCacheButtonLD.horizontalSpan = 2;
        predefinedCacheButtonLD.widthHint = WIDTH_HINT;
        predefinedCacheButton.setLayoutData(predefinedCacheButtonLD);
        chkPredefinedCache = predefinedCacheButton;

        // listeners
        chkDebug.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                // Each selection handler updates the dependent widgets first and then calls
                // updateLaunchConfigurationDialog, so the dialog refreshes against the new state.
                enableDebugging(chkDebug.getSelection());
                updateLaunchConfigurationDialog();
            }
            public void widgetDefaultSelected(SelectionEvent event) { }
        });
        chkLoggingLevel.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                enableLoggingLevel(chkLoggingLevel.getSelection());
                updateLaunchConfigurationDialog();
            }
            public void widgetDefaultSelected(SelectionEvent event) { }
        });
        cboLoggingLevel.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                // performApply reads the combo's current index, so nothing beyond the refresh
                // needs storing here.
                setLoggingLevel(cboLoggingLevel.getSelectionIndex());
                updateLaunchConfigurationDialog();
            }
            public void widgetDefaultSelected(SelectionEvent event) { }
        });
        chkLoadingInterval.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                enableLoadingInterval(chkLoadingInterval.getSelection());
                updateLaunchConfigurationDialog();
            }
            public void widgetDefaultSelected(SelectionEvent event) { }
        });
        txtLoadingInterval.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // Any numeric field edit re-checks all three numeric fields, not only this one.
                validatePage();
                updateLaunchConfigurationDialog();
            }
        });
        chkLoadingPriority.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                enableLoadingPriority(chkLoadingPriority.getSelection());
                updateLaunchConfigurationDialog();
            }
            public void widgetDefaultSelected(SelectionEvent event) { }
        });
        txtLoadingPriority.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validatePage();
                updateLaunchConfigurationDialog();
            }
        });
        chkLoadingPath.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                enableLoadingPath(chkLoadingPath.getSelection());
                updateLaunchConfigurationDialog();
            }
            public void widgetDefaultSelected(SelectionEvent event) { }
        });
        txtLoadingPath.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                // The path has no rule of its own, but editing it still re-runs the numeric checks
                // and refreshes the dialog.
                validatePage();
                updateLaunchConfigurationDialog();
            }
        });
        chkJutta.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                // enableZenmefenJutta cascades to the cache-size and pre-defined cache widgets.
                enableZenmefenJutta(chkJutta.getSelection());
                updateLaunchConfigurationDialog();
            }
            public void widgetDefaultSelected(SelectionEvent event) { }
        });
        chkCacheSize.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                // Reached only while Jutta is on, because a disabled checkbox cannot be clicked.
                enableCacheSize(chkCacheSize.getSelection());
                updateLaunchConfigurationDialog();
            }
            public void widgetDefaultSelected(SelectionEvent event) { }
        });
        txtCacheSize.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validatePage();
                updateLaunchConfigurationDialog();
            }
        });
        chkPredefinedCache.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                enablePredefinedCache(chkPredefinedCache.getSelection());
                updateLaunchConfigurationDialog();
            }
            public void widgetDefaultSelected(SelectionEvent event) { }
        });

    }

    /**
     * validates the values on this page.
     */
    private void validatePage() {
        // Only the first failing check sets the message. For example, interval "abc" with priority
        // "11" shows the interval message only, because error is already true when the priority
        // check fails. The checks run whether or not a field's checkbox is ticked.
        boolean error = false;
        // validate the loading interval, it should be between -1 and Integer.MAX_VALUE
        try {
            // parseInt rejects empty text, spaces, decimals and values beyond int range;
            // "2147483648" fails the same way as "abc".
            int loadingInterval = Integer.parseInt(txtLoadingInterval.getText());
            // Throwing here sends range failures through the same catch as parse failures; -1
            // itself is accepted.
            if (loadingInterval < (-1))
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            if (!error) {
                setErrorMessage("The loading interval must be an integer that is larger than -2.");
                error = true;
            }
        }
        // validate the loading priority, it should be between 1 and 10
        try {
            int loadingPriority = Integer.parseInt(txtLoadingPriority.getText());
            // Thread.MIN_PRIORITY is 1 and Thread.MAX_PRIORITY is 10, so "0" and "11" both fail.
            if ((loadingPriority < Thread.MIN_PRIORITY) || (loadingPriority > Thread.MAX_PRIORITY))
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            if (!error) {
                setErrorMessage("The loading priority must be an integer from 1 to 10.");
                error = true;
            }
        }
        // validate the cache size, it should be between 0 and Integer.MAX_VALUE
        try {
            int cacheSize = Integer.parseInt(txtCacheSize.getText());
            // 0 is accepted; any negative size fails.
            if (cacheSize < 0)
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            if (!error) {
                setErrorMessage("The cache size must be an integer that is larger than -1.");
                error = true;
            }
        }
        // update the page
        setDirty(error);
        // The message is cleared only when all three checks pass.
        if (!error)
            setErrorMessage(null);
    }

    /**
     * initialize the controls of this launch configuration tab from a launch configuration.
     * @param config the launch configuration
     */
    public void initializeFrom(ILaunchConfiguration config) {
        // Reads every attribute from the configuration and fills the widgets in a fixed order.
        updateRuntimeOption(config);
    }

    /**
     * updates the tab based on the runtime options that are contained in a launch configuration.
     * @param configuration the launch configuration
     */
    private void updateRuntimeOption(ILaunchConfiguration configuration) {
        boolean debug = DEBUG_DEFAULT;
        // Each attribute is read in its own try block, so a CoreException is logged and the
        // default is kept for that attribute alone.
        try {
            // An absent key returns the supplied default. Because setDefaults writes nothing, a
            // new configuration shows these defaults until performApply stores them.
            debug = configuration.getAttribute("zenmefen.debug", DEBUG_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        boolean loggingLevelSelected = LOGGING_LEVEL_SELECTED_DEFAULT;
        try {
            loggingLevelSelected = configuration.getAttribute("zenmefen.logginglevelselected", LOGGING_LEVEL_SELECTED_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        int loggingLevel = LOGGING_LEVEL_DEFAULT;
        try {
            // Used directly as a combo index by setLoggingLevel.
            loggingLevel = configuration.getAttribute("zenmefen.logginglevel", LOGGING_LEVEL_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        boolean loadingIntervalSelected = LOADING_INTERVAL_SELECTED_DEFAULT;
        try {
            loadingIntervalSelected = configuration.getAttribute("zenmefen.loadingintervalselected", LOADING_INTERVAL_SELECTED_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        int loadingInterval = LOADING_INTERVAL_DEFAULT;
        try {
            loadingInterval = configuration.getAttribute("zenmefen.loadinginterval", LOADING_INTERVAL_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        boolean loadingPrioritySelected = LOADING_PRIORITY_SELECTED_DEFAULT;
        try {
            loadingPrioritySelected = configuration.getAttribute("zenmefen.loadingpriorityselected", LOADING_PRIORITY_SELECTED_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        int loadingPriority = LOADING_PRIORITY_DEFAULT;
        try {
            loadingPriority = configuration.getAttribute("zenmefen.loadingpriority", LOADING_PRIORITY_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        boolean loadingPathSelected = LOADING_PATH_SELECTED_DEFAULT;
        try {
            loadingPathSelected = configuration.getAttribute("zenmefen.loadingpathselected", LOADING_PATH_SELECTED_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        String loadingPath = LOADING_PATH_DEFAULT;
        try {
            // The stored text is shown unchanged; no path rule is applied on load.
            loadingPath = configuration.getAttribute("zenmefen.loadingpath", LOADING_PATH_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        boolean jutta = JUTTA_DEFAULT;
        try {
            jutta = configuration.getAttribute("zenmefen.jutta", JUTTA_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        boolean cacheSizeSelected = CACHE_SIZE_SELECTED_DEFAULT;
        try {
            cacheSizeSelected = configuration.getAttribute("zenmefen.cachesizeselected", CACHE_SIZE_SELECTED_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        int cacheSize = CACHE_SIZE_DEFAULT;
        try {
            cacheSize = configuration.getAttribute("zenmefen.cachesize", CACHE_SIZE_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        boolean predefinedCache = PREDEFINED_CACHE_DEFAULT;
        try {
            predefinedCache = configuration.getAttribute("zenmefen.predefinedcache", PREDEFINED_CACHE_DEFAULT);
        } catch (CoreException ce) {
            ZenmefenPlugin.log(ce);
        }
        // Cache settings are applied before Jutta because enableZenmefenJutta reads the cache
        // checkbox and may then override its text's enabled state.
        enablePredefinedCache(predefinedCache);
        setCacheSize(cacheSize);
        // This may enable the cache-size text; the following Jutta call disables it again if Jutta
        // is off.
        enableCacheSize(cacheSizeSelected);
        // For example, jutta false with cacheSizeSelected true leaves the checkbox ticked but the
        // text disabled.
        enableZenmefenJutta(jutta);
        setLoadingPath(loadingPath);
        enableLoadingPath(loadingPathSelected);
        // Each value is set before its checkbox is enabled; setting the text fires validation
        // through the modify listener.
        setLoadingPriority(loadingPriority);
        enableLoadingPriority(loadingPrioritySelected);
        // The interval is the last numeric text set, so the final validation triggered by the
        // modify listeners sees all three numeric fields filled.
        setLoadingInterval(loadingInterval);
        enableLoadingInterval(loadingIntervalSelected);
        setLoggingLevel(loggingLevel);
        enableLoggingLevel(loggingLevelSelected);
        // Debugging has no dependent widget, so its position in this order does not matter.
        enableDebugging(debug);
    }

    /**
     * applies the settings of this tab to a copy of a launch configuration.
     * @param config the launch configuration working copy
     */
    public void performApply(ILaunchConfigurationWorkingCopy config) {
        // Every key is written whether or not its checkbox is ticked or enabled, so hidden values
        // survive a round trip through the configuration.
        config.setAttribute("zenmefen.debug", chkDebug.getSelection());
        config.setAttribute("zenmefen.logginglevelselected", chkLoggingLevel.getSelection());
        // getSelectionIndex returns -1 when no item is selected, and that value is stored as is.
        config.setAttribute("zenmefen.logginglevel", cboLoggingLevel.getSelectionIndex());
        config.setAttribute("zenmefen.loadingintervalselected", chkLoadingInterval.getSelection());
        int loadingInterval;
        try {
            // Only a parse failure falls back to the default. A parsable out-of-range number such
            // as -5 is stored unchanged; range rules are reported only by validatePage.
            loadingInterval = Integer.parseInt(txtLoadingInterval.getText());
        } catch (NumberFormatException e) {
            loadingInterval = LOADING_INTERVAL_DEFAULT;
        }
        config.setAttribute("zenmefen.loadinginterval", loadingInterval);
        config.setAttribute("zenmefen.loadingpriorityselected", chkLoadingPriority.getSelection());
        int loadingPriority;
        try {
            // For example, "" becomes Thread.NORM_PRIORITY (5), while "42" is saved as 42.
            loadingPriority = Integer.parseInt(txtLoadingPriority.getText());
        } catch (NumberFormatException e) {
            loadingPriority = LOADING_PRIORITY_DEFAULT;
        }
        config.setAttribute("zenmefen.loadingpriority", loadingPriority);
        config.setAttribute("zenmefen.loadingpathselected", chkLoadingPath.getSelection());
        // The raw text is stored, including an empty string.
        config.setAttribute("zenmefen.loadingpath", txtLoadingPath.getText());
        config.setAttribute("zenmefen.jutta", chkJutta.getSelection());
        config.setAttribute("zenmefen.cachesizeselected", chkCacheSize.getSelection());
        int cacheSize;
        try {
            // For example, "1e3" fails to parse and is saved as 10000.
            cacheSize = Integer.parseInt(txtCacheSize.getText());
        } catch (NumberFormatException e) {
            cacheSize = CACHE_SIZE_DEFAULT;
        }
        config.setAttribute("zenmefen.cachesize", cacheSize);
        // Saved even when Jutta is off and this checkbox is disabled.
        config.setAttribute("zenmefen.predefinedcache", chkPredefinedCache.getSelection());
    }

    /**
     * disposes this tab.
     */
    public void dispose() {
        // Only the image is released here; it is null if getImage was never called.
        if (image != null)
            image.dispose();
    }

    /**
     * sets the default properties of a launch configuration.
     * @param config the launch configuration
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy config) {
    }

    /**
     * returns the name of this tab.
     * @return the name of this tab
     */
    public String getName() {
        // Used by the dialog as the tab's label.
        return TAB_NAME;
    }

    /**
     * returns the image of this tab.
     * @return the image of this tab
     */
    public Image getImage() {
        // The image is created once and then reused on later calls; dispose releases it.
        if (image == null) {
            ImageDescriptor imageDescriptor = ZenmefenPlugin.getImageDescriptor("zenmefen.gif");
            image = imageDescriptor.createImage();
        }
        return image;
    }

}
