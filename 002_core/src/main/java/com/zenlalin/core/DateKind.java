/*
 * Names the dates a task keeps, as passed to ITask's getDate and setDate.
 */
package com.zenlalin.core;

public enum DateKind {
    Creation, Start, End, Due, Modification, Completion
}
