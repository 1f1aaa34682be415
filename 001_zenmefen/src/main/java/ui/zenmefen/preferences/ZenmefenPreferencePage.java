package ui.zenmefen.preferences;

import zenmefen.options.Options;

import java.util.Dictionary;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.Bundle;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * Represents the ZenmeFen preference page.
 */
public class ZenmefenPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	/** preference id of the target VM */
	public static final String TARGET_VM_PREFERENCE_ID = "zenmefen.targetvm";
	
	/** the common width hint for the widgets */
	private static int WIDTH_HINT = 360;
	
	/** radio button monitoring the target vm */
	private Button radTarget14;
	/** radio button monitoring the target vm */
	private Button radTarget15;
	
	/**
	 * Creates the contents of this preference page.
	 * 
	 * @param parent the parent UI component.
	 * @return the created control.
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent)
	{
		// create the group containing version information
		Group versions = new Group(parent, SWT.NONE);
		versions.setText("Version information:");
	
		// add the layout
		GridLayout grdVersions = new GridLayout();
		// Two columns, so widgets fill rows in creation order: each caption label sits left of its
		// value label.
		grdVersions.numColumns = 2;
		versions.setLayout(grdVersions);
		
		// add the layout data
		GridData grdDataVersions = new GridData();
		grdDataVersions.widthHint = WIDTH_HINT;
		versions.setLayoutData(grdDataVersions);
		
		// add a label into the group of version information to indicate that the first value will be the version of ZenmeFenDT
		Label zenmefenDtVersion = new Label(versions, SWT.LEFT);
		zenmefenDtVersion.setText("Current version of ZenmeFenDT:");
	
		// add the layout data to the label containing the name of the ZenmeFenDT version
		GridData grdDataZenmefenDtVersion = new GridData();
		// Half the common width, 360 / 2 = 180, so the caption column lines up with the radio
		// buttons below.
		grdDataZenmefenDtVersion.widthHint = WIDTH_HINT / 2;
		zenmefenDtVersion.setLayoutData(grdDataZenmefenDtVersion);
		
		// add a label in which the current version of ZenmeFenDT can be shown
		Label jvValue = new Label(versions, SWT.LEFT);
		jvValue.setText(ZenmefenPlugin.getVersion());
		
		// add the layout data to the label containing the value of the ZenmeFenDT version
		GridData grdDataJvValue = new GridData();
		jvValue.setLayoutData(grdDataJvValue);
		
		// add a label into the group of version information to indicate that the second value will be the version of ZenmeFen
		Label zenmefen = new Label(versions, SWT.LEFT);
		zenmefen.setText("Current version of ZenmeFen:");
		
		// add the layout data to this first label
		GridData grdDataZenmefen = new GridData();
		grdDataZenmefen.widthHint = WIDTH_HINT / 2;
		zenmefen.setLayoutData(grdDataZenmefen);
		
		// add a label showing the version of the ZenmeFen compiler
		Label jValue = new Label(versions, SWT.LEFT);
		jValue.setText(Options.getVersion());

		// add the layout data to this second label
		GridData grdDataJValue = new GridData();
		jValue.setLayoutData(grdDataJValue);
	
		// create a composite that will only contain a label which will allow me to draw a line to separate both group boxes
		Composite line = new Composite(parent, SWT.NONE);
		// This composite holds only an empty label, 360 wide, which acts as a spacer between the
		// two groups.
		line.setLayout(new GridLayout());
		line.setLayoutData(new GridData());
		
		Label lblLine = new Label(line, SWT.NONE);
		GridData grdDataLine = new GridData();
		grdDataLine.widthHint = WIDTH_HINT;
		lblLine.setLayoutData(grdDataLine);
		
		// create the layout containing the target vm
		Group target = new Group(parent, SWT.NONE);
		target.setText("Target VM:");
		
		// add the layout
		GridLayout grdTarget = new GridLayout();
		grdTarget.numColumns = 2;
		target.setLayout(grdTarget);
		
		// add the data for the group which will enclose two radio buttons for choosing the target vm
		GridData grdDataTarget = new GridData();
		grdDataTarget.widthHint = WIDTH_HINT;
		target.setLayoutData(grdDataTarget);
		
		// add a radio button to indicate j2se v1.4
		Button radTarget14 = new Button(target, SWT.RADIO);
		radTarget14.setText("Java 2 Platform SE v1.4");
		
		// add the layout data of this radio button for Java 2 Platform SE 1.4
		GridData grdDataTarget14 = new GridData();
		grdDataTarget14.widthHint = WIDTH_HINT / 2;
		radTarget14.setLayoutData(grdDataTarget14);
		
		// The fields must be set before initializeValues, which reads them.
		this.radTarget14 = radTarget14;
		
		// add a radio button to indicate j2se v5.0
		Button radTarget15 = new Button(target, SWT.RADIO);
		radTarget15.setText("Java 2 Platform SE v5.0");
		
		// add the layout data of this radio button for Java 2 Platform SE 5.0
		GridData grdDataTarget15 = new GridData();
		radTarget15.setLayoutData(grdDataTarget15);
		
		this.radTarget15 = radTarget15;

		// create a label indicating the fact whenever Eclipse 3.0 is used, that j2se v1.5 can't be used
		Label lblTargetNote = new Label(target, SWT.LEFT | SWT.WRAP);
		lblTargetNote.setText("The target VM defines with which VM the ZenmeFen artifacts you create will be compatible.  Eclipse v3.0 users can only select J2SE v1.4, as that version of Eclipse is not fully compatible with J2SE v5.0 yet.");
	
		// add the layout data to this last label
		GridData grdDataTargetNote = new GridData();
		// The note spans both columns, below the two radio buttons.
		grdDataTargetNote.horizontalSpan = 2;
		// Integer arithmetic: 360 / 32 = 11, times 30 = 330, not 337.5.
		grdDataTargetNote.widthHint = WIDTH_HINT / 32 * 30;
		lblTargetNote.setLayoutData(grdDataTargetNote);
		
		initializeValues();
		// The page contents are already children of parent. Only an extra empty composite is
		// returned.
		return new Composite(parent, SWT.NONE);
	}

	/**
	 * Gets the preference store for this preference page.
	 *
	 * @return the preference store.
	 * @see org.eclipse.jface.preference.PreferencePage#doGetPreferenceStore()
	 */
	protected IPreferenceStore doGetPreferenceStore()
	{
		return ZenmefenPlugin.getPlugin().getPreferenceStore();
	}

	/**
	 * Initializes this page's controls with values from the preference store.
	 * If there is no value, the default value is used.
	 */
	private void initializeValues()
	{
		IPreferenceStore store = getPreferenceStore();
		Bundle bundle = JavaCore.getPlugin().getBundle();
		Dictionary dict = bundle.getHeaders();
		// The JDT core bundle's Bundle-Version header decides whether the 5.0 target is offered.
		// This assumes the header is present.
		String version = (String)dict.get(org.osgi.framework.Constants.BUNDLE_VERSION);
		String target;
	
		// check the value of the bundle-version: this is for the current version of Eclipse 3.0
		if (version.startsWith("3.0"))
		{
			// disable radTarget15, because our current release of ZenmeFenDT for Eclipse 3.0 isn't compatible with Eclipse 3.0 for Java 5.0 yet
			radTarget14.setEnabled(true);
			radTarget15.setEnabled(false);
			
			// force the selection of target14 by default
			radTarget14.setSelection(true);
			radTarget15.setSelection(false);
		}
		else
		{
			radTarget14.setEnabled(true);
			radTarget15.setEnabled(true);
			
			// try to read out the target VM from the preference store
			target = store.getString(TARGET_VM_PREFERENCE_ID);
			// Only the exact value "1.4" selects the 1.4 button. Any other stored value selects
			// 5.0.
			if(target.equals("1.4"))
			{
				radTarget14.setSelection(true);
				radTarget15.setSelection(false);
			}
			else
			{
				radTarget14.setSelection(false);
				radTarget15.setSelection(true);
			}
		}
	}	
	
    /**
     * Stores the values of the controls back to the preference store.
     */
    private void storeValues()
    {
    	IPreferenceStore store = getPreferenceStore();
    	
    	// store the info related to the target
    	if (radTarget14.getSelection())
    		store.setValue(TARGET_VM_PREFERENCE_ID, "1.4");
    	else
    		store.setValue(TARGET_VM_PREFERENCE_ID, "1.5");
    	
    	// Also applies the stored target to the ZenmeFen options for the running session.
    	Options.setTarget(store.getString(TARGET_VM_PREFERENCE_ID));
    }

	/**
	 * Sets the default settings for the preferences.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() 
	{
		super.performDefaults();
		
		// for our current release of ZenmeFenDT, we check if target vm j2se 5.0 is enabled
		// if it is, we use this by default
		if (radTarget15.isEnabled())
		{
			radTarget14.setSelection(false);
			radTarget15.setSelection(true);
		}
		else	
		{
			radTarget14.setSelection(true);
			radTarget15.setSelection(false);
		}
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk()
	{
		// store the target VM preference
		this.storeValues();
		
		// force preferences to be saved to disk
		ZenmefenPlugin.getPlugin().savePluginPreferences();
		
		// indicate that all was OK
		return true;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{
	}
}
