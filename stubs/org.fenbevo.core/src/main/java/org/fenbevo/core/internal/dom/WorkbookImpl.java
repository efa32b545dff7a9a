// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;

import org.fenbevo.core.Core;
import org.fenbevo.core.CoreException;
import org.fenbevo.core.IEncryptionHandler;
import org.fenbevo.core.IMeta;
import org.fenbevo.core.INotes;
import org.fenbevo.core.INotesContent;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventSource2;
import org.fenbevo.core.internal.event.CoreEventSupport;
import org.fenbevo.core.io.IStorage;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.core.util.DOMUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A workbook held as one XML document: &lt;workbook&gt; with &lt;meta&gt;, &lt;marker-sheet&gt; and &lt;sheet&gt; elements. */
public class WorkbookImpl implements IWorkbook, ICoreEventSource2 {

    private static final String PASSWORD_HASH = "password-hash"; //$NON-NLS-1$

    final Document document;

    private final Element root;

    private final CoreEventSupport events = new CoreEventSupport();

    private final MarkerSheetImpl markerSheet;

    private final MetaImpl meta;

    private String password;

    private IStorage tempStorage;

    WorkbookImpl(Document document) {
        this.document = document;
        this.root = document.getDocumentElement();
        document.setUserData(DOM.KEY, this, null);
        this.meta = new MetaImpl(DOM.child(root, "meta")); //$NON-NLS-1$
        this.markerSheet = new MarkerSheetImpl(DOM.child(root, "marker-sheet"), null, true); //$NON-NLS-1$
    }

    public List<ISheet> getSheets() {
        return DOM.wrapAll(root, "sheet", SheetImpl::new); //$NON-NLS-1$
    }

    public ISheet getPrimarySheet() {
        List<ISheet> sheets = getSheets();
        return sheets.isEmpty() ? null : sheets.get(0);
    }

    public ISheet createSheet() {
        Element sheet = DOM.createWithId(root, "sheet"); //$NON-NLS-1$
        sheet.appendChild(DOM.createWithId(root, "topic")); //$NON-NLS-1$
        return DOM.wrap(sheet, SheetImpl::new);
    }

    public void addSheet(ISheet sheet) {
        root.appendChild(((SheetImpl) sheet).element);
    }

    public ITopic createTopic() {
        return DOM.wrap(DOM.createWithId(root, "topic"), TopicImpl::new); //$NON-NLS-1$
    }

    public INotesContent createNotesContent(String format) {
        return NotesImpl.wrapContent(DOM.create(root, INotes.HTML.equals(format) ? INotes.HTML : INotes.PLAIN));
    }

    public ITopic findTopic(String id) {
        for (ISheet sheet : getSheets()) {
            ITopic topic = findTopic(sheet.getRootTopic(), id);
            if (topic != null)
                return topic;
        }
        return null;
    }

    private static ITopic findTopic(ITopic topic, String id) {
        if (topic.getId().equals(id))
            return topic;
        for (ITopic child : topic.getAllChildren()) {
            ITopic found = findTopic(child, id);
            if (found != null)
                return found;
        }
        return null;
    }

    public IMarkerSheet getMarkerSheet() {
        return markerSheet;
    }

    public IMeta getMeta() {
        return meta;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        if (password == null)
            root.removeAttribute(PASSWORD_HASH);
        else
            root.setAttribute(PASSWORD_HASH, hash(password));
        DOM.fire(this, Core.PasswordChange, this, password);
    }

    /** A workbook saved with a password opens only with that password. */
    void checkPassword(IEncryptionHandler handler) throws CoreException {
        String hash = root.getAttribute(PASSWORD_HASH);
        if (hash.length() == 0)
            return;
        String entered = handler == null ? null : handler.retrievePassword();
        if (entered == null || !hash.equals(hash(entered)))
            throw new CoreException("Wrong password"); //$NON-NLS-1$
        password = entered;
    }

    private static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256") //$NON-NLS-1$
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public IStorage getTempStorage() {
        return tempStorage;
    }

    public void setTempStorage(IStorage storage) {
        this.tempStorage = storage;
    }

    public CoreEventSupport getCoreEventSupport() {
        return events;
    }

    public void registerOnceCoreEventListener(String type, ICoreEventListener listener) {
        boolean modified = hasOnceListeners(Core.WorkbookPreSaveOnce);
        events.registerOnce(type, listener);
        if (!modified && Core.WorkbookPreSaveOnce.equals(type))
            DOM.fire(this, Core.WorkbookModified, null, null);
    }

    public boolean hasOnceListeners(String type) {
        return events.hasOnceListeners(type);
    }

    /** Entries &lt;entry key="..."&gt;value&lt;/entry&gt; of &lt;meta&gt;. */
    private static final class MetaImpl implements IMeta {

        private final Element element;

        MetaImpl(Element element) {
            this.element = element;
        }

        private Element find(String key) {
            for (Element e : DOMUtils.getChildElementsByTag(element, "entry")) //$NON-NLS-1$
                if (key.equals(e.getAttribute("key"))) //$NON-NLS-1$
                    return e;
            return null;
        }

        public String getValue(String key) {
            Element e = find(key);
            return e == null ? null : e.getTextContent();
        }

        public void setValue(String key, String value) {
            Element e = find(key);
            if (value == null) {
                if (e != null)
                    element.removeChild(e);
                return;
            }
            if (e == null) {
                e = (Element) element.appendChild(DOM.create(element, "entry")); //$NON-NLS-1$
                e.setAttribute("key", key); //$NON-NLS-1$
            }
            e.setTextContent(value);
        }
    }
}
