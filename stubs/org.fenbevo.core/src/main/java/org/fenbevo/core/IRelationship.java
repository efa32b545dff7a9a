// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

/** No model of the stand-in makes relationships; tree part factories only test for the type. */
public interface IRelationship {
}
