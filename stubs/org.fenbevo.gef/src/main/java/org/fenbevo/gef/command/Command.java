// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.command;

public abstract class Command {

    public abstract void execute();
}
