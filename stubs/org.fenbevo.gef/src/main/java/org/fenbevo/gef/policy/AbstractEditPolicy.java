// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.policy;

import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.command.Command;

public abstract class AbstractEditPolicy implements IEditPolicy {

    /** Runs the command that carries out a request in the domain. */
    protected void saveAndRun(Command command, EditDomain domain) {
        command.execute();
    }
}
