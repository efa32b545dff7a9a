// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

public interface IEncryptionHandler {

    /** Asked for the password of a workbook saved with one. */
    String retrievePassword() throws CoreException;
}
