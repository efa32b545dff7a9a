// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.fenbevo.core.CoreException;
import org.fenbevo.core.IEncryptionHandler;
import org.fenbevo.core.io.FileSource;
import org.fenbevo.core.util.DOMUtils;
import org.fenbevo.core.util.IXMLLoader;
import org.w3c.dom.Document;

/** Makes new workbooks and loads saved ones (the .fenbevo XML that WorkbookSaver writes). */
public class WorkbookBuilderImpl implements IXMLLoader {

    /** A new workbook with one sheet holding a root topic. */
    public WorkbookImpl createWorkbook() {
        Document doc = DOMUtils.createDocument();
        doc.appendChild(doc.createElement("workbook")); //$NON-NLS-1$
        WorkbookImpl workbook = new WorkbookImpl(doc);
        workbook.addSheet(workbook.createSheet());
        return workbook;
    }

    /** Loads a workbook file; asks the handler for the password of a workbook saved with one; runs the load hooks. */
    public WorkbookImpl loadFromPath(String path, IEncryptionHandler encryptionHandler)
            throws IOException, CoreException {
        FileSource source = new FileSource(path);
        Document doc;
        try (InputStream in = new FileInputStream(source.getPath())) {
            doc = loadXMLFile(in);
        }
        WorkbookImpl workbook = new WorkbookImpl(doc);
        workbook.checkPassword(encryptionHandler);
        IWorkbookLoadSaveHook.INSTANCE.onLoad(workbook, source, this);
        return workbook;
    }

    public Document loadXMLFile(InputStream in) throws IOException, CoreException {
        return DOMUtils.loadDocument(in);
    }
}
