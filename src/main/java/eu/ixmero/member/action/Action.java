package eu.ixmero.member.action;

import eu.ixmero.controller.action.cloud.ActionResult;

/**
 * An action targeting a single id that is executed by {@link eu.ixmero.ft12.Controller Controller}.
 *
 */
public abstract class Action extends eu.ixmero.ft12.Action<ActionResult> {
    /**
     * Assigned only by subclass constructors; EmptyAction never sets it, so it stays null there,
     * and other subclasses may also receive null.
     */
    protected String id;

    /**
     * Returns the id this action targets.
     *
     * @return target id
     */
    public final String getId() {
        return id;
    }

    /**
     * Returns a function name, e.g. {@code FN=Read}.
     *
     * @return function name.
     */
    public abstract String getFunctionName();
}
