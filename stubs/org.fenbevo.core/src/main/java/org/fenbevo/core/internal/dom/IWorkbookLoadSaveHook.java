// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fenbevo.core.io.IInputSource;
import org.fenbevo.core.io.IOutputTarget;
import org.fenbevo.core.util.IXMLLoader;

public interface IWorkbookLoadSaveHook {

    /** The hooks added here hear every workbook load and save. */
    Registry INSTANCE = new Registry();

    /** After a workbook is read. */
    void onLoad(WorkbookImpl workbook, IInputSource source, IXMLLoader loader);

    /** Before a workbook is written. */
    void onSave(WorkbookImpl workbook, IOutputTarget target);

    final class Registry implements IWorkbookLoadSaveHook {

        private final List<IWorkbookLoadSaveHook> hooks = new CopyOnWriteArrayList<IWorkbookLoadSaveHook>();

        public void addHook(IWorkbookLoadSaveHook hook) {
            hooks.add(hook);
        }

        public void onLoad(WorkbookImpl workbook, IInputSource source, IXMLLoader loader) {
            for (IWorkbookLoadSaveHook hook : hooks)
                hook.onLoad(workbook, source, loader);
        }

        public void onSave(WorkbookImpl workbook, IOutputTarget target) {
            for (IWorkbookLoadSaveHook hook : hooks)
                hook.onSave(workbook, target);
        }
    }
}
