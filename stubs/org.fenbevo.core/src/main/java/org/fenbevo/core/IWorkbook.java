// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

import java.util.List;

import org.fenbevo.core.io.IStorage;
import org.fenbevo.core.marker.IMarkerSheet;

public interface IWorkbook {

    List<ISheet> getSheets();

    ISheet getPrimarySheet();

    /** A new sheet holding a root topic, not yet added. */
    ISheet createSheet();

    void addSheet(ISheet sheet);

    /** A new topic of this workbook, not yet added to a parent. */
    ITopic createTopic();

    INotesContent createNotesContent(String format);

    ITopic findTopic(String id);

    IMarkerSheet getMarkerSheet();

    IMeta getMeta();

    String getPassword();

    /** Sets (null removes) the password asked for when the workbook is loaded; fires "passwordChange". */
    void setPassword(String password);

    IStorage getTempStorage();

    void setTempStorage(IStorage storage);
}
