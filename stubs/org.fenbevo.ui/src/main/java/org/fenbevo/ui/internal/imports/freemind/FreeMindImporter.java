// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.imports.freemind;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.INotes;
import org.fenbevo.core.IParagraph;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.wizards.MindMapImporter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a FreeMind map (.mm): each node becomes a topic with its TEXT, nested
 * nodes its children, a NOTE rich content an HTML note (one paragraph of one
 * text span per p), a known icon a marker.
 */
public class FreeMindImporter extends MindMapImporter {

    public FreeMindImporter(String sourcePath) {
        super(sourcePath);
    }

    public FreeMindImporter(String sourcePath, IWorkbook targetWorkbook) {
        super(sourcePath, targetWorkbook);
    }

    public void build() throws InvocationTargetException, InterruptedException {
        Element map;
        try {
            map = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(getSourcePath())).getDocumentElement();
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        }
        IWorkbook workbook = getTargetWorkbook();
        ISheet sheet;
        if (isNewWorkbook()) {
            sheet = workbook.getPrimarySheet();
        } else {
            sheet = workbook.createSheet();
            workbook.addSheet(sheet);
        }
        for (Element node : children(map, "node")) {
            loadNode(node, sheet.getRootTopic());
            sheet.setTitleText(sheet.getRootTopic().getTitleText());
            break;
        }
    }

    private void loadNode(Element node, ITopic topic) {
        topic.setTitleText(node.getAttribute("TEXT"));
        for (Element child : children(node, null)) {
            String name = child.getTagName();
            if ("node".equals(name)) {
                ITopic childTopic = topic.getOwnedWorkbook().createTopic();
                topic.add(childTopic);
                loadNode(child, childTopic);
            } else if ("richcontent".equals(name)
                    && "NOTE".equals(child.getAttribute("TYPE"))) {
                loadNotes(child, topic);
            } else if ("icon".equals(name)) {
                String markerId = getMarkerId(child.getAttribute("BUILTIN"));
                if (markerId != null)
                    topic.addMarker(markerId);
            }
        }
    }

    private void loadNotes(Element richContent, ITopic topic) {
        IHtmlNotesContent html = (IHtmlNotesContent) topic.getOwnedWorkbook()
                .createNotesContent(INotes.HTML);
        List<Element> paragraphs = new ArrayList<Element>();
        collect(richContent, "p", paragraphs);
        if (paragraphs.isEmpty())
            paragraphs.add(richContent);
        for (Element p : paragraphs) {
            IParagraph paragraph = html.createParagraph();
            paragraph.addSpan(html.createTextSpan(getText(p)));
            html.addParagraph(paragraph);
        }
        topic.getNotes().setContent(INotes.HTML, html);
    }

    /** The text with br and line ends as line breaks, each line trimmed, no empty lines. */
    private static String getText(Element element) {
        StringBuilder sb = new StringBuilder();
        appendText(element, sb);
        return sb.toString().replaceAll("[ \\t]+", " ")
                .replaceAll(" *[\r\n][\r\n ]*", "\n").trim();
    }

    private static void appendText(Node node, StringBuilder sb) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE)
                sb.append(n.getNodeValue());
            else if (n.getNodeType() == Node.ELEMENT_NODE) {
                if ("br".equalsIgnoreCase(n.getNodeName()))
                    sb.append('\n');
                else
                    appendText(n, sb);
            }
        }
    }

    private static String getMarkerId(String icon) {
        String markerId;
        if (icon.startsWith("full-"))
            markerId = "priority-" + icon.substring(5);
        else if ("button_ok".equals(icon))
            markerId = "task-done";
        else if ("flag".equals(icon))
            markerId = "flag-red";
        else
            markerId = icon;
        IMarkerSheet sheet = MindMapUI.getResourceManager().getSystemMarkerSheet();
        return sheet.findMarker(markerId) != null ? markerId : null;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element
                    && (name == null || name.equals(n.getNodeName())))
                list.add((Element) n);
        }
        return list;
    }

    private static void collect(Element parent, String name, List<Element> list) {
        for (Element child : children(parent, null)) {
            if (name.equalsIgnoreCase(child.getTagName()))
                list.add(child);
            else
                collect(child, name, list);
        }
    }
}
