/*
 * A checked exception that carries a message and, when given, the underlying cause.
 */
package com.zenlalin.core;

public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }

}
