// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.util;

import java.io.IOException;
import java.io.InputStream;

import org.fenbevo.core.CoreException;
import org.w3c.dom.Document;

public interface IXMLLoader {

    Document loadXMLFile(InputStream in) throws IOException, CoreException;
}
