/*
 * Holds one decoded license key and judges it. setLicense decodes a text, or keeps the reason it
 * could not. checkLicense then refuses an unreadable text, an unverified key, a key past its
 * valid-date, or a key made for another major release. With no key set, checkLicense passes and
 * isPro answers false without an exception. isEvaluation, dumpLicense and dumpEncodedLicense only
 * read the stored key or text.
 */
package com.zenlalin.core;

import com.verhas.licensor.License;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Checks a license key with license3j. The vendor's public key ring does not
 * ship, so no license is verified; with no license at all the program runs
 * as the free tier.
 */
public class LicenseChecker {

    /**
     * Values of the key's "type" feature that isPro accepts; List.contains matches exactly and
     * case-sensitively, so "pro" does not count.
     */
    private static final List<String> PRO_TYPES = Arrays.asList("Pro", //$NON-NLS-1$
            "Professional", "Enterprise", "Commercial"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private static final String DATE_FORMAT = "yyyy-MM-dd"; //$NON-NLS-1$

    private String licenseText;

    private License license;

    // a text was set that is no license: checkLicense refuses it until dropped
    private LicenseException unreadable;

    /**
     * Decodes into a fresh License, so a failed decode also clears any key and text set before,
     * instead of leaving the old key in place.
     */
    public void setLicense(String text) throws LicenseException {
        License decoded = new License();
        try {
            decoded.setLicenseEncoded(text);
        } catch (Exception e) {
            license = null;
            licenseText = null;
            unreadable = new LicenseException(LicenseMessages.LicenseChecker_NotALicense, e);
            throw unreadable;
        }
        license = decoded;
        licenseText = text;
    }

    /**
     * Checks run in this order: a kept decode failure, no key (passes), verification, then the
     * optional valid-date and release-version features; the first check that fails throws.
     */
    public void checkLicense() throws LicenseException {
        if (unreadable != null) {
            throw unreadable;
        }
        if (license == null) {
            return;
        }
        if (!license.isVerified()) {
            throw new LicenseException(LicenseMessages.LicenseChecker_NotVerified);
        }
        String validDate = license.getFeature("valid-date"); //$NON-NLS-1$
        if (validDate != null) {
            Date date;
            try {
                // Parsed as yyyy-MM-dd at midnight starting that day in the default time zone, so
                // a key whose valid-date is day D already fails from D 00:00 on.
                date = new SimpleDateFormat(DATE_FORMAT).parse(validDate);
            } catch (ParseException e) {
                throw new LicenseException(NLS.bind(LicenseMessages.LicenseChecker_Unreadable,
                        validDate), e);
            }
            if (date.before(new Date())) {
                throw new LicenseException(NLS.bind(LicenseMessages.LicenseChecker_Expired,
                        validDate));
            }
        }
        String release = license.getFeature("release-version"); //$NON-NLS-1$
        if (release != null) {
            try {
                // Only major parts are compared: a key for release 2.0 passes under 2.5 and fails
                // under 3.0. A text that Version cannot parse is reported as unreadable.
                if (Version.parseVersion(release).getMajor() != OrgBoxWorkflow.APP_VERSION.getMajor())
                    throw new LicenseException(NLS.bind(
                            LicenseMessages.LicenseChecker_OtherRelease, release));
            } catch (IllegalArgumentException e) {
                throw new LicenseException(NLS.bind(LicenseMessages.LicenseChecker_Unreadable,
                        release), e);
            }
        }
    }

    public License getLicense() {
        return license;
    }

    /**
     * Runs checkLicense first, so a bad key throws instead of answering false; with no key the
     * answer is false.
     */
    public boolean isPro() throws LicenseException {
        checkLicense();
        return license != null && PRO_TYPES.contains(license.getFeature("type")); //$NON-NLS-1$
    }

    /**
     * Does not run checkLicense, so an expired or unverified evaluation key still answers true
     * here.
     */
    public boolean isEvaluation() {
        return license != null && "Evaluation".equals(license.getFeature("type")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns empty text with no key; otherwise fills the Listing message with person, email,
     * type, issue-date, valid-date and release-version, in that order, passing null for a missing
     * feature.
     */
    public String dumpLicense() {
        if (license == null) {
            return ""; //$NON-NLS-1$
        }
        return NLS.bind(LicenseMessages.LicenseChecker_Listing, new Object[] {
                license.getFeature("person"), license.getFeature("email"), //$NON-NLS-1$ //$NON-NLS-2$
                license.getFeature("type"), license.getFeature("issue-date"), //$NON-NLS-1$ //$NON-NLS-2$
                license.getFeature("valid-date"), //$NON-NLS-1$
                license.getFeature("release-version") }); //$NON-NLS-1$
    }

    /**
     * Also clears the kept decode failure, which returns the checker to the no-key state where
     * checkLicense passes.
     */
    public void dropLicense() {
        license = null;
        licenseText = null;
        unreadable = null;
    }

    public String dumpEncodedLicense() {
        return licenseText;
    }

}
