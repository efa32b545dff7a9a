// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

import java.util.List;

public interface ITopicExtensionElement {

    List<ITopicExtensionElement> getChildren(String name);

    /** The first child of that name, made if there is none. */
    ITopicExtensionElement getCreatedChild(String name);

    void deleteChildren(String name);

    String getTextContent();

    void setTextContent(String text);
}
