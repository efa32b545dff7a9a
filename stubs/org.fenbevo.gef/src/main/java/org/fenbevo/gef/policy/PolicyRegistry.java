// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.policy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Edit policies by id; the UI registers its policies here. */
public final class PolicyRegistry {

    private static final Map<String, IEditPolicy> POLICIES = new ConcurrentHashMap<String, IEditPolicy>();

    public static void register(String policyId, IEditPolicy policy) {
        POLICIES.put(policyId, policy);
    }

    public static IEditPolicy getPolicy(String policyId) {
        return POLICIES.get(policyId);
    }
}
