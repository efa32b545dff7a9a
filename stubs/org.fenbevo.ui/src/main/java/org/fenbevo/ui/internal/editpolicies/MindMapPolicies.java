// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import org.fenbevo.gef.policy.PolicyRegistry;

/** Registers the host's edit policies under their ids with gef's registry. */
public final class MindMapPolicies {

    public static void registerAll() {
        String prefix = "org.fenbevo.ui.editPolicy.";
        TopicMovablePolicy movable = new TopicMovablePolicy();
        PolicyRegistry.register(prefix + "topicCreatable", new TopicCreatablePolicy());
        PolicyRegistry.register(prefix + "deletable", new DeletablePolicy());
        PolicyRegistry.register(prefix + "editable", new EditablePolicy());
        PolicyRegistry.register(prefix + "modifiable", new ModifiablePolicy());
        PolicyRegistry.register(prefix + "topicNavigable", new TopicNavigablePolicy());
        PolicyRegistry.register(prefix + "dropTarget", movable);
        PolicyRegistry.register(prefix + "extendable", new ExtendablePolicy());
        PolicyRegistry.register(prefix + "topicSortable", new TopicSortablePolicy());
        PolicyRegistry.register(prefix + "topicMovable", movable);
    }
}
