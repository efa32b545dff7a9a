// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.io;

/** Where a workbook is saved to (handed to the save hooks). */
public interface IOutputTarget {
}
