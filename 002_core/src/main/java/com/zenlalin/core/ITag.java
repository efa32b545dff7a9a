package com.zenlalin.core;

/**
 * A marker seen as a tag.
 */
public interface ITag {
}
