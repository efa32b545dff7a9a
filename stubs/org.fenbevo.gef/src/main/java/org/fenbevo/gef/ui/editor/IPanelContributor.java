// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.ui.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Makes the panel an editor page shows above its viewer. */
public interface IPanelContributor {

    Control createControl(Composite parent);
}
