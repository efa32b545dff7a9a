// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.policy;

import org.fenbevo.gef.Request;

/** A policy that takes a role and does nothing with its requests. */
public final class NullEditPolicy implements IEditPolicy {

    private static final NullEditPolicy INSTANCE = new NullEditPolicy();

    private NullEditPolicy() {
    }

    public static NullEditPolicy getInstance() {
        return INSTANCE;
    }

    public void handle(Request request) {
    }
}
