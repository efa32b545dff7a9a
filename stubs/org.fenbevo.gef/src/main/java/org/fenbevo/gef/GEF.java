// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef;

/** Request types, roles and tool ids the framework itself knows. */
public final class GEF {

    public static final String REQ_EDIT = "edit"; //$NON-NLS-1$

    public static final String TOOL_EDIT = "edit tool"; //$NON-NLS-1$
}
