// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.fenbevo.core.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DOMUtils {

    public static Element[] getChildElementsByTag(Node parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        if (parent != null)
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && tag.equals(n.getNodeName()))
                    result.add((Element) n);
        return result.toArray(new Element[result.size()]);
    }

    public static Element getFirstChildElementByTag(Node parent, String tag) {
        Element[] elements = getChildElementsByTag(parent, tag);
        return elements.length == 0 ? null : elements[0];
    }

    public static Document createDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Document loadDocument(InputStream in) throws CoreException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new CoreException("Can't read the XML document", e); //$NON-NLS-1$
        }
    }

    /** Writes the node as XML; closes the stream when asked. */
    public static void save(Node node, OutputStream out, boolean closeOnFinish) throws CoreException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
            t.transform(new DOMSource(node), new StreamResult(out));
            out.flush();
            if (closeOnFinish)
                out.close();
        } catch (Exception e) {
            throw new CoreException("Can't write the XML document", e); //$NON-NLS-1$
        }
    }
}
