// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.io;

/** A folder that holds a workbook's files. */
public interface IStorage {

    String getFullPath();
}
