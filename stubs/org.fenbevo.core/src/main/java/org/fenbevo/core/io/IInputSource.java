// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.io;

/** Where a workbook is loaded from (handed to the load hooks). */
public interface IInputSource {
}
