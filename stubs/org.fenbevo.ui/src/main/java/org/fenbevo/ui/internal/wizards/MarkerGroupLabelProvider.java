// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.wizards;

import org.eclipse.jface.viewers.LabelProvider;
import org.fenbevo.core.INamed;

public class MarkerGroupLabelProvider extends LabelProvider {

    public String getText(Object element) {
        if (element instanceof INamed)
            return ((INamed) element).getName();
        return super.getText(element);
    }
}
