// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.mindmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Display;
import org.fenbevo.core.Core;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.CoreEventRegister;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.event.ICoreEventSource;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartListener;
import org.fenbevo.gef.part.IPartSite;
import org.fenbevo.gef.policy.IEditPolicy;
import org.fenbevo.gef.policy.PolicyRegistry;
import org.fenbevo.ui.mindmap.ITopicPart;

/** A topic on the map: its children are the topic's children the viewer's filters keep. */
class TopicPart implements ITopicPart, ICoreEventListener {

    private static final Map<String, String> POLICIES = new HashMap<String, String>();

    static {
        POLICIES.put("creatable role", "org.fenbevo.ui.editPolicy.topicCreatable"); //$NON-NLS-1$ //$NON-NLS-2$
        POLICIES.put("deletable role", "org.fenbevo.ui.editPolicy.deletable"); //$NON-NLS-1$ //$NON-NLS-2$
        POLICIES.put("editable role", "org.fenbevo.ui.editPolicy.editable"); //$NON-NLS-1$ //$NON-NLS-2$
        POLICIES.put("modifiable role", "org.fenbevo.ui.editPolicy.modifiable"); //$NON-NLS-1$ //$NON-NLS-2$
        POLICIES.put("navigable role", "org.fenbevo.ui.editPolicy.topicNavigable"); //$NON-NLS-1$ //$NON-NLS-2$
        POLICIES.put("extendable role", "org.fenbevo.ui.editPolicy.extendable"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private final ITopic topic;

    private final IPart parent;

    private final MindMapViewer viewer;

    private final List<IPart> children = new ArrayList<IPart>();

    private ICoreEventRegister register;

    TopicPart(IPart parent, ITopic topic, MindMapViewer viewer) {
        this.parent = parent;
        this.topic = topic;
        this.viewer = viewer;
    }

    public ITopic getTopic() {
        return topic;
    }

    public Object getModel() {
        return topic;
    }

    public IPart getParent() {
        return parent;
    }

    public List<IPart> getChildren() {
        return children;
    }

    public IPartSite getSite() {
        return new IPartSite() {
            public MindMapViewer getViewer() {
                return viewer;
            }
        };
    }

    /** Rebuilds the child parts from the filtered children of the topic. */
    public void refresh() {
        disposeChildren();
        viewer.getPartRegistry().register(topic, this);
        if (register == null && topic instanceof ICoreEventSource) {
            register = new CoreEventRegister((ICoreEventSource) topic, this);
            register.register(Core.TopicAdd);
            register.register(Core.TopicRemove);
            register.register(Core.TitleText);
            register.register(Core.MarkerRefAdd);
            register.register(Core.MarkerRefRemove);
        }
        List<ITopic> topics = topic.getAllChildren();
        Object[] elements = new Object[topics.size()];
        for (int i = 0; i < elements.length; i++)
            elements[i] = new ViewerModel(topics.get(i));
        for (ViewerFilter filter : viewer.getFilters())
            elements = filter.filter(viewer, filter instanceof IPartListener ? this : topic, elements);
        for (Object element : elements) {
            Object model = element instanceof ViewerModel ? ((ViewerModel) element).getRealModel() : element;
            if (model instanceof ITopic) {
                TopicPart child = new TopicPart(this, (ITopic) model, viewer);
                children.add(child);
                child.refresh();
            }
        }
    }

    public void handleRequest(Request request, String role) {
        String id = role == null ? null : POLICIES.get(role);
        IEditPolicy policy = id == null ? null : PolicyRegistry.getPolicy(id);
        if (policy != null)
            policy.handle(request);
    }

    public void handleCoreEvent(CoreEvent event) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (register != null)
                    viewer.refresh();
            }
        });
    }

    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(topic) ? adapter.cast(topic) : null;
    }

    void dispose() {
        disposeChildren();
        if (register != null)
            register.unregisterAll();
        register = null;
        viewer.getPartRegistry().unregister(topic, this);
    }

    private void disposeChildren() {
        for (IPart child : children)
            ((TopicPart) child).dispose();
        children.clear();
    }
}
