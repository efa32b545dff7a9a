// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.part;

import org.fenbevo.gef.policy.IEditPolicy;

public interface IRequestHandler {

    /** The policy registered under the id in PolicyRegistry handles the role. */
    void installEditPolicy(String role, String policyId);

    void installEditPolicy(String role, IEditPolicy policy);
}
