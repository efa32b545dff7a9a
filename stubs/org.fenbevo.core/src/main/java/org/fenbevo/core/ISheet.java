// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

public interface ISheet extends IIdentifiable {

    ITopic getRootTopic();

    IWorkbook getParent();

    IWorkbook getOwnedWorkbook();

    void setTitleText(String title);
}
