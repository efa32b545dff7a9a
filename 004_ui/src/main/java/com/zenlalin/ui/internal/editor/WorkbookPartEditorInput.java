/*
 * Wraps a workbook editor input so that an editor shows a single topic of that workbook, as a map
 * or as an outline, optionally drilled down. The wrapped input supplies existence, image and
 * persistence, while the topic is looked up by id on first use and cached. Workbook access goes
 * through the shared ref manager, with a throwaway referrer held only for the length of the
 * lookup. A static weak map records which editor shows which part input, so calculatePartReferrers
 * can attach an editor both to a plain input and to every part input opened on it.
 */
package com.zenlalin.ui.internal.editor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.WeakHashMap;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.fenbevo.core.IEncryptionHandler;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.io.IStorage;
import org.fenbevo.core.util.FileUtils;
import org.fenbevo.ui.internal.editor.FileStoreWorkbookAdapter;
import org.fenbevo.ui.internal.editor.IWorkbookLoader;
import org.fenbevo.ui.internal.editor.IWorkbookReferrer;
import org.fenbevo.ui.internal.editor.IWorkbookSaver;
import org.fenbevo.ui.internal.editor.MME;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.fenbevo.ui.internal.editor.WorkbookRef;
import org.fenbevo.ui.internal.editor.WorkbookRefManager;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.mindmap.MindMap;
import org.fenbevo.ui.util.Logger;

public class WorkbookPartEditorInput implements IEditorInput {

    public static final String OUTLINE = "outline"; //$NON-NLS-1$
    private static final String MAP = "map"; //$NON-NLS-1$

    /**
     * Never itself a part input, because create unwraps part inputs before calling the
     * constructor.
     */
    private final IEditorInput original;

    private final boolean tree;

    private final String topicId;

    /**
     * Filled on first lookup by getTopic or by WorkbookLoader; while it is null, getWorkbook goes
     * through the ref manager instead of the topic.
     */
    private ITopic topicCache;

    private final boolean drillDown;

    /**
     * Maps each editor to the part input it shows; weak keys let an entry vanish once its editor
     * is collected. Read by findPartInputs.
     */
    private static WeakHashMap<MindMapEditor, WorkbookPartEditorInput> ALL = new WeakHashMap<>();

    private WorkbookPartEditorInput(IEditorInput original, String topicId,
            boolean tree, boolean drillDown) {
        this.original = original;
        this.topicId = topicId;
        this.tree = tree;
        this.drillDown = drillDown;
    }

    public static WorkbookPartEditorInput create(IEditorInput input,
            String topicId, boolean tree, boolean drillDown) {
        // Unwrapping keeps the original exactly one level deep, which also limits the recursion in
        // calculatePartReferrers to one step.
        if (input instanceof WorkbookPartEditorInput) {
            input = ((WorkbookPartEditorInput) input).original;
        }
        return new WorkbookPartEditorInput(input, topicId, tree, drillDown);
    }

    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IMindMap.class)) {
            // The mind map is built from the sheet that owns the topic, together with the topic
            // itself.
            return new MindMap(getTopic().getOwnedSheet(), getTopic());
        }
        if (adapter.equals(IWorkbook.class)) {
            return getWorkbook();
        }
        if (adapter.equals(IWorkbookLoader.class)) {
            return new WorkbookLoader();
        }
        if (adapter.equals(IWorkbookSaver.class)) {
            // A saver is offered only when the original resolves to a file store; otherwise the
            // request falls through to the original's adapter.
            IFileStore store = MME.getFileStore(original);
            if (store != null)
                return new FileStoreWorkbookAdapter(store);
        }
        return original.getAdapter(adapter);
    }

    private IWorkbook getWorkbook() {
        // Until a topic is cached, the workbook is fetched from the shared ref for the original,
        // with a throwaway referrer added and removed around the call; a CoreException becomes an
        // unchecked RuntimeException.
        if (topicCache == null)
            try {
                DummyReferrer dummyReferrer = new DummyReferrer();
                WorkbookRef ref = WorkbookRefManager.getInstance()
                        .addReferrer(original, dummyReferrer);
                IWorkbook workbook = ref.getWorkbook();
                WorkbookRefManager.getInstance().removeReferrer(original,
                        dummyReferrer);
                return workbook;
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        else
            return getTopic().getOwnedWorkbook();
    }

    private ITopic getTopic() {
        if (topicCache == null) {
            // The first call reaches getWorkbook and the ref manager; later calls reuse the cached
            // topic.
            topicCache = getWorkbook().findTopic(topicId);
        }
        return topicCache;
    }

    public boolean exists() {
        return original.exists();
    }

    public ImageDescriptor getImageDescriptor() {
        return original.getImageDescriptor();
    }

    public String getName() {
        // For an original named Plan, the name becomes Plan [><].
        return original.getName() + " [><]"; //$NON-NLS-1$
    }

    public IPersistableElement getPersistable() {
        // The part input is persisted only when its original is, because restoring it needs the
        // original's saved state.
        if (original.getPersistable() == null)
            return null;
        return new IPersistableElement() {

            public void saveState(IMemento memento) {
                memento.putString("topic", getTopicId()); //$NON-NLS-1$
                memento.putString("view", tree ? OUTLINE : MAP); //$NON-NLS-1$
                memento.putBoolean("drillDown", drillDown); //$NON-NLS-1$
                // The original's state is nested under editorInput together with its factory id,
                // which WorkbookPartEditorInputFactory uses to rebuild it.
                IMemento originalMemento = memento.createChild("editorInput"); //$NON-NLS-1$
                original.getPersistable().saveState(originalMemento);
                originalMemento.putString("factoryID", //$NON-NLS-1$
                        original.getPersistable().getFactoryId());
            }

            private String getTopicId() {
                if (topicId != null)
                    return topicId;
                // When no id was given, the id is taken from the resolved topic.
                return getTopic().getId();
            }

            public String getFactoryId() {
                return WorkbookPartEditorInputFactory.ID;
            }
        };
    }

    public String getToolTipText() {
        String txt = original.getToolTipText();
        // The topic title is appended only once the topic is cached, so showing a tooltip never
        // triggers a workbook lookup.
        if (topicCache != null) {
            txt += " [" + getTopic().getTitleText() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return txt;
    }

    public boolean showAsTree() {
        return tree;
    }

    public boolean isDrillDown() {
        return drillDown;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        // Multiplication binds before xor, giving (31*h(original)) ^ (13*h(topicId)), plus 13 for
        // each true flag. With hashes 1 and 2 that is 31 ^ 26 = 5, then 18 with one flag set and
        // 31 with both; the two single-flag cases share a hash and are told apart by equals.
        return (prime * original.hashCode() ^ 13 * topicId.hashCode())
                + 13 * (drillDown ? 1 : 0) + 13 * (tree ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        // Requires an exact class match, so subclasses never compare equal; all four fields must
        // agree, which matches the fields used in hashCode.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        WorkbookPartEditorInput e = (WorkbookPartEditorInput) o;
        if (!original.equals(e.original) || !topicId.equals(e.topicId)
                || drillDown != e.drillDown || tree != e.tree) {
            return false;
        }
        return true;
    }

    public static void calculatePartReferrers(IEditorInput input,
            MindMapEditor editor) {
        try {
            // The editor is first attached to the ref of the input it was opened with.
            addReferrer(input, editor);
            if (!(input instanceof WorkbookPartEditorInput)) {
                // For a plain input, the editor also joins the refs of every part input recorded
                // in ALL that wraps this input.
                for (WorkbookPartEditorInput partInput : findPartInputs(input))
                    addReferrer(partInput, editor);
            } else {
                WorkbookPartEditorInput partInput = (WorkbookPartEditorInput) input;
                // For a part input, the editor is recorded in ALL and attached to the original.
                // The recursive call on the original, which is never a part input, then takes the
                // first branch and also adds the editor to sibling part inputs.
                ALL.put(editor, partInput);
                addReferrer(partInput.original, editor);
                calculatePartReferrers(partInput.original, editor);
            }
        } catch (CoreException e) {
            // Failures are logged rather than thrown, so editor setup goes on with whatever
            // referrers were already added.
            Logger.log(e);
        }
    }

    private static Collection<WorkbookPartEditorInput> findPartInputs(
            IEditorInput input) {
        Collection<WorkbookPartEditorInput> result = new ArrayList<WorkbookPartEditorInput>();
        ALL.get(null);
        for (WorkbookPartEditorInput partInput : ALL.values()) {
            // Matches by equals on the wrapped input, so part inputs from several editors on the
            // same workbook are all returned.
            if (partInput.original.equals(input))
                result.add(partInput);
        }
        return result;
    }

    private static void addReferrer(IEditorInput input,
            IWorkbookReferrer referrer) throws CoreException {
        // The throwaway referrer makes the manager hand back the ref for this input; removing it
        // afterwards leaves only the real referrer attached.
        DummyReferrer dummyReferrer = new DummyReferrer();
        WorkbookRef ref = WorkbookRefManager.getInstance().addReferrer(input,
                dummyReferrer);
        // The contains check stops the editor from being added twice when calculatePartReferrers
        // reaches the same ref more than once.
        if (!ref.getReferrers().contains(referrer))
            ref.addReferrer(referrer);
        WorkbookRefManager.getInstance().removeReferrer(input, dummyReferrer);
    }

    /**
     * Every callback is empty; instances only hold a ref open for the span of a lookup.
     */
    private static final class DummyReferrer implements IWorkbookReferrer {
        public void setSelection(ISelection selection, boolean reveal,
                boolean forceUpdate) {
        }

        public void savePreivew(IWorkbook workbook, IProgressMonitor monitor)
                throws IOException, org.fenbevo.core.CoreException {
        }

        public void postSaveAs(Object saved, IProgressMonitor monitor) {
        }

        public void postSave(IProgressMonitor progressMonitor) {
        }
    }

    private class WorkbookLoader implements IWorkbookLoader {
        public IWorkbook loadWorkbook(IStorage storage,
                IEncryptionHandler encryptionHandler, IProgressMonitor monitor)
                throws IOException, org.fenbevo.core.CoreException, CoreException {
            DummyReferrer dummyReferrer = new DummyReferrer();

            WorkbookRef ref = WorkbookRefManager.getInstance()
                    .addReferrer(original, dummyReferrer);
            IWorkbook workbook;
            try {
                // The finally block removes the throwaway referrer even when loading fails.
                ref.loadWorkbook(encryptionHandler, monitor);
                workbook = ref.getWorkbook();
            } finally {
                WorkbookRefManager.getInstance().removeReferrer(original,
                        dummyReferrer);
            }

            // The contents of the workbook's existing temp storage are copied into the caller's
            // storage, which then becomes the workbook's temp storage.
            IStorage tempStorage = workbook.getTempStorage();
            if (tempStorage != null)
                FileUtils.transfer(tempStorage, storage);
            workbook.setTempStorage(storage);
            // Caching the topic here lets getWorkbook and getTopic skip the ref manager
            // afterwards.
            if (topicCache == null) {
                topicCache = workbook.findTopic(topicId);
            }
            return workbook;
        }
    }

}
