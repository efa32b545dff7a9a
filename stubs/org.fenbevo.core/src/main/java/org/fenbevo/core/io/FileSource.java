// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.io;

/** A workbook file, as the source of a load or the target of a save. */
public class FileSource implements IInputSource, IOutputTarget {

    private final String path;

    public FileSource(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
