/*
 * Keeps the key text in a license.key file of the host's working directory, so a key set once is
 * found again in a later run. checkLicense decodes the file lazily when no key is held,
 * dropLicense deletes the file, and dumpEncodedLicense always reads the file rather than the
 * field.
 */
package com.zenlalin.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.fenbevo.core.Core;

/**
 * The license checker of the program: keeps the license key in a file of
 * the working directory.
 */
public class LicenseFileChecker extends LicenseChecker {

    private static final String LICENSE_FILE = "license.key"; //$NON-NLS-1$

    @Override
    public void setLicense(String text) throws LicenseException {
        // Writes the file only after decoding succeeds, so an unreadable text is never saved; a
        // write failure is logged, not thrown.
        super.setLicense(text);
        File file = getLicenseFile();
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Core.getLogger().log(e);
        }
    }

    @Override
    public void checkLicense() throws LicenseException {
        // After dropLicense the file is gone, dumpEncodedLicense returns null, and the check
        // passes as with no key.
        if (getLicense() == null) {
            String text = dumpEncodedLicense();
            if (text != null) {
                super.setLicense(text);
            }
        }
        super.checkLicense();
    }

    @Override
    public void dropLicense() {
        super.dropLicense();
        getLicenseFile().delete();
    }

    @Override
    public String dumpEncodedLicense() {
        File file = getLicenseFile();
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Core.getLogger().log(e);
            return null;
        }
    }

    private static File getLicenseFile() {
        return new File(Core.getWorkspace().getWorkingDirectory(), LICENSE_FILE);
    }

}
