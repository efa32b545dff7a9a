// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenbevo.gef.part.IPart;

/** A typed request with parameters, sent to parts through the edit domain. */
public class Request {

    private final String type;

    private final Map<String, Object> parameters = new HashMap<String, Object>();

    private final Map<String, Object> results = new HashMap<String, Object>();

    private List<IPart> targets = Collections.emptyList();

    private IPart primaryTarget;

    private IViewer viewer;

    private EditDomain domain;

    public Request(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Request setParameter(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public boolean hasParameter(String name) {
        return parameters.containsKey(name);
    }

    public boolean isParameter(String name) {
        return Boolean.TRUE.equals(parameters.get(name));
    }

    public Request setTargets(List<? extends IPart> targets) {
        this.targets = new ArrayList<IPart>(targets);
        return this;
    }

    /** The targets; the primary target alone when no list was given. */
    public List<IPart> getTargets() {
        if (targets.isEmpty() && primaryTarget != null)
            return Collections.singletonList(primaryTarget);
        return targets;
    }

    public Request setPrimaryTarget(IPart part) {
        this.primaryTarget = part;
        return this;
    }

    public IPart getPrimaryTarget() {
        if (primaryTarget == null && !targets.isEmpty())
            return targets.get(0);
        return primaryTarget;
    }

    public Request setViewer(IViewer viewer) {
        this.viewer = viewer;
        return this;
    }

    /** The viewer given, else the primary target's viewer. */
    public IViewer getTargetViewer() {
        IPart target = getPrimaryTarget();
        if (viewer == null && target != null && target.getSite() != null)
            return target.getSite().getViewer();
        return viewer;
    }

    public Request setDomain(EditDomain domain) {
        this.domain = domain;
        return this;
    }

    /** The domain given, else the target viewer's. */
    public EditDomain getTargetDomain() {
        IViewer targetViewer = getTargetViewer();
        if (domain == null && targetViewer != null)
            return targetViewer.getEditDomain();
        return domain;
    }

    public void setResult(String key, Object value) {
        results.put(key, value);
    }

    public Object getResult(String key) {
        return results.get(key);
    }
}
