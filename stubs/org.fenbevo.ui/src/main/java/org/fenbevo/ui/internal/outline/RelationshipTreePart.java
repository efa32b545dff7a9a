// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.outline;

import org.fenbevo.core.IRelationship;
import org.fenbevo.gef.tree.TreePart;

/** A relationship in the outline tree. */
public class RelationshipTreePart extends TreePart {

    public RelationshipTreePart(IRelationship relationship) {
        setModel(relationship);
    }
}
