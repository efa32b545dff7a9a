// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.part;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.fenbevo.gef.Request;

public interface IPart extends IAdaptable {

    Object getModel();

    IPart getParent();

    List<IPart> getChildren();

    IPartSite getSite();

    void refresh();

    /** Lets the edit policy installed for the role handle the request. */
    void handleRequest(Request request, String role);
}
