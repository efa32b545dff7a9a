// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.policy;

import org.fenbevo.gef.Request;

public interface IEditPolicy {

    void handle(Request request);
}
