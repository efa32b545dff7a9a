/*
 * Shows the current license's details on a workbench preference page and lets the user paste in a
 * replacement license text. createContents builds one column of labels and a read-only text box,
 * then loads the stored encoded license into that box. The box's modify listener passes its
 * contents through checkLicenseBody into update, which refills every label. The Edit button only
 * unlocks the box. On OK, performOk calls savePreferences, which checks the typed text again with
 * a fresh checker and stores it on the shared checker from OrgBoxWorkflow only if that check
 * passes.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.core.LicenseChecker;
import com.zenlalin.core.LicenseException;
import com.zenlalin.core.OrgBoxWorkflow;
import com.verhas.licensor.License;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LicensePrefPage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Maps the raw "type" feature of a license to a display string; getLocalizedType falls back to
     * the raw value for any type not listed here.
     */
    private static final Map<String, String> LOCALIZED_TYPES = new HashMap<String, String>();
    static {
        LOCALIZED_TYPES.put("Evaluation", PrefMessages.LicensePrefPage_Evaluation);
        LOCALIZED_TYPES.put("Commercial", PrefMessages.LicensePrefPage_Commercial);
        LOCALIZED_TYPES.put("Pro", PrefMessages.LicensePrefPage_Professional);
        LOCALIZED_TYPES.put("Personal", PrefMessages.LicensePrefPage_Personal);
        LOCALIZED_TYPES.put("Enterprise", PrefMessages.LicensePrefPage_Enterprise);
        LOCALIZED_TYPES.put("Professional", PrefMessages.LicensePrefPage_Enterprise);
    }

    private Label lblStatus;
    private Label lblPerson;
    private Label lblEmail;
    private Label lblType;
    private Label lblStartDate;
    private Label lblEndDate;
    private Label lblVersion;
    private Text txtLicenseBody;
    private Label lblBody;

    public LicensePrefPage() {
        super(PrefMessages.LicensePrefPage_License);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        layout.verticalSpacing = 20;
        layout.horizontalSpacing = 0;
        composite.setLayout(layout);

        Composite mainComposite = new Composite(composite, SWT.NONE);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 5;
        gridLayout.horizontalSpacing = 5;
        mainComposite.setLayout(gridLayout);

        // Status line
        {
            lblStatus = new Label(mainComposite, SWT.NONE);
            lblStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        }

        // Person line
        {
            lblPerson = new Label(mainComposite, SWT.NONE);
            lblPerson.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        }
        // Email line
        {
            lblEmail = new Label(mainComposite, SWT.NONE);
            lblEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        }
        // Type line
        {
            lblType = new Label(mainComposite, SWT.NONE);
            lblType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        }
        // Version
        {
            lblVersion = new Label(mainComposite, SWT.NONE);
            lblVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        }

        //Start-end
        {
            lblStartDate = new Label(mainComposite, SWT.NONE);
            lblStartDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
            lblEndDate = new Label(mainComposite, SWT.NONE);
            lblEndDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        }

        // Body
        {
            // Empty label that fills one cell of the single-column grid, leaving a blank row above
            // the body caption.
            new Label(mainComposite, SWT.NONE);
            lblBody = new Label(mainComposite, SWT.NONE);
            // Vertical span of 2, although the one-column grid places each following widget on its
            // own row anyway.
            lblBody.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
            lblBody.setText(PrefMessages.LicensePrefPage_Body);

            txtLicenseBody = new Text(mainComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            // The box starts read-only and disabled, so the stored license cannot change until the
            // Edit button unlocks it.
            txtLicenseBody.setEditable(false);
            txtLicenseBody.setEnabled(false);
            final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
            gridData.heightHint = 200;
            txtLicenseBody.setLayoutData(gridData);
            // Registered before the setText call at the end of this block, because an SWT setText
            // raises a modify event; that event makes the labels show the stored license as soon
            // as the page opens.
            txtLicenseBody.addModifyListener(new ModifyListener() {
                /*
                 * (non-Javadoc)
                 * @see
                 * org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
                 */
                public void modifyText(final ModifyEvent e) {
                    // Each keystroke builds a new checker from the current text and re-renders
                    // every label, so an invalid or partial text shows "-" fields and an error
                    // status.
                    update(checkLicenseBody());
                }
            });

            Button btnEdit = new Button(mainComposite, SWT.NONE);
            btnEdit.addSelectionListener(new SelectionAdapter() {
                /*
                 * (non-Javadoc)
                 * @see
                 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    txtLicenseBody.setEditable(true);
                    txtLicenseBody.setEnabled(true);
                }
            });
            btnEdit.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
            btnEdit.setText(PrefMessages.LicensePrefPage_Edit);

            // A null dump means no license is stored; the text box then shows a localized "not
            // found" message, which the modify listener checks like any other text.
            String licBody = OrgBoxWorkflow.getLicenseChecker().dumpEncodedLicense();
            if (licBody == null) {
                licBody = PrefMessages.LicensePrefPage_LicenseNotFound;
            }
            txtLicenseBody.setText(licBody);
        }

        return composite;
    }

    /**
     * Fills each label from the checker's license features, then sets the status line to "OK" or
     * to the localized message of the LicenseException that checkLicense throws.
     */
    private void update(final LicenseChecker checker) {
        final String type = getLicenseFeature(checker, "type");
        lblPerson.setText(PrefMessages.LicensePrefPage_Person + getLicenseFeature(checker, "person"));
        lblEmail.setText("E-mail: " + getLicenseFeature(checker, "email"));
        lblType.setText(PrefMessages.LicensePrefPage_Type + getLocalizedType(type));
        lblStartDate.setText(PrefMessages.LicensePrefPage_Start + getLicenseFeature(checker, "issue-date"));
        lblEndDate.setText(PrefMessages.LicensePrefPage_Expiration + getLicenseFeature(checker, "valid-date"));
        lblVersion.setText(PrefMessages.LicensePrefPage_Version + getLicenseFeature(checker, "release-version"));

        try {
            checker.checkLicense();
            lblStatus.setText(PrefMessages.LicensePrefPage_Status + "OK");
        } catch (LicenseException e) {
            lblStatus.setText(PrefMessages.LicensePrefPage_Status + e.getLocalizedMessage());
        }
    }

    /**
     * For example, "Evaluation" returns PrefMessages.LicensePrefPage_Evaluation, while an unknown
     * "Trial" is returned unchanged.
     */
    private String getLocalizedType(final String type) {
        final String localizedType = LOCALIZED_TYPES.get(type);
        if (localizedType != null) {
            return localizedType;
        }
        return type;
    }

    /**
     * Validates the typed text with a throwaway checker first, so an invalid text is dropped
     * without a message and the shared checker keeps its previous license.
     */
    private void savePreferences() {
        final LicenseChecker checker = checkLicenseBody();
        try {
            checker.checkLicense();
        } catch (final LicenseException e) {
            return;
        }

        try {
            // The text is set again on the shared checker; a LicenseException here is wrapped as
            // an unchecked RuntimeException, which performOk does not catch.
            OrgBoxWorkflow.getLicenseChecker().setLicense(txtLicenseBody.getText());
        } catch (final LicenseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean performOk() {
        // Returns the superclass result whether or not the license was stored, so the dialog
        // closes even when the text was rejected.
        savePreferences();

        return super.performOk();
    }

    public void init(final IWorkbench workbench) {
    }

    /**
     * Any LicenseException from parsing or checking is swallowed here, so the caller always gets a
     * checker, possibly with no license or an invalid one; update relies on this to report the
     * status itself.
     */
    private LicenseChecker checkLicenseBody() {
        final LicenseChecker checker = new LicenseChecker();
        try {
            checker.setLicense(txtLicenseBody.getText());
            checker.checkLicense();
        } catch (final LicenseException e) {
        }
        return checker;
    }

    /**
     * Returns "-" when the checker holds no license or the license lacks the named feature, so the
     * labels never show "null".
     */
    private static String getLicenseFeature(final LicenseChecker checker, final String name) {
        String result = "-";
        final License license = checker.getLicense();
        if (license != null) {
            final String value = license.getFeature(name);
            if (value != null) {
                result = value;
            }
        }
        return result;
    }
}
