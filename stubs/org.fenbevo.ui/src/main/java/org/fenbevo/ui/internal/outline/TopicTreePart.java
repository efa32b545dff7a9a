// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.outline;

import org.eclipse.swt.widgets.Display;
import org.fenbevo.core.Core;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.CoreEventRegister;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.event.ICoreEventSource;
import org.fenbevo.gef.tree.TreePart;
import org.fenbevo.ui.mindmap.ITopicPart;

/** A topic in the outline tree: its title, its children, kept up to date by the topic's core events. */
public class TopicTreePart extends TreePart implements ITopicPart, ICoreEventListener {

    private ICoreEventRegister register;

    public TopicTreePart(ITopic topic) {
        setModel(topic);
    }

    public ITopic getTopic() {
        return (ITopic) getModel();
    }

    protected String getText() {
        return getTopic().getTitleText();
    }

    protected Object[] getModelChildren(Object model) {
        return getTopic().getAllChildren().toArray();
    }

    protected void installModelListeners() {
        super.installModelListeners();
        if (getTopic() instanceof ICoreEventSource) {
            register = new CoreEventRegister((ICoreEventSource) getTopic(), this);
            registerCoreEvents(register);
        }
    }

    protected void uninstallModelListeners() {
        if (register != null)
            register.unregisterAll();
        register = null;
        super.uninstallModelListeners();
    }

    protected void registerCoreEvents(ICoreEventRegister register) {
        register.register(Core.TopicAdd);
        register.register(Core.TopicRemove);
        register.register(Core.TitleText);
    }

    public void handleCoreEvent(final CoreEvent event) {
        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    handleCoreEvent(event);
                }
            });
            return;
        }
        if (register == null)
            return;
        if (Core.TitleText.equals(event.getType()))
            update();
        else if (Core.TopicAdd.equals(event.getType()) || Core.TopicRemove.equals(event.getType()))
            refresh();
    }
}
