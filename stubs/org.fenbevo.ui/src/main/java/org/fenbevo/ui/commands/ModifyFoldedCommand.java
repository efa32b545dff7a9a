// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.commands;

import java.util.ArrayList;
import java.util.List;

import org.fenbevo.core.ITopic;
import org.fenbevo.gef.command.Command;

/** Folds or unfolds topics. */
public class ModifyFoldedCommand extends Command {

    private final List<Object> sources;

    private final boolean folded;

    public ModifyFoldedCommand(List<?> sources, boolean folded) {
        this.sources = new ArrayList<Object>(sources);
        this.folded = folded;
    }

    public List<Object> getSources() {
        return sources;
    }

    public Object getNewValue() {
        return Boolean.valueOf(folded);
    }

    public void execute() {
        for (Object source : sources) {
            if (source instanceof ITopic)
                ((ITopic) source).setFolded(folded);
        }
    }
}
