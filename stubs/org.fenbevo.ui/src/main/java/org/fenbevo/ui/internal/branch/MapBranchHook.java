// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.branch;

public class MapBranchHook {

    public static boolean FAST_UPDATE_STRATEGY = false;
}
