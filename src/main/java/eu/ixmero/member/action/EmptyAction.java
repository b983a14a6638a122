package eu.ixmero.member.action;

import eu.ixmero.ft12.Action.ActionType;

/**
 * A dummy action with the lowest priority and no query.
 *
 */
public final class EmptyAction extends Action {

    public EmptyAction() {
        // Priority 0 sits below every other action here: plain reads 1, user-driven reads 2,
        // writes 3.
        priority = 0;
    }

    @Override
    public int getActionType() {
        return ActionType.DUMMY;
    }

    @Override
    public String getQuery() {
        return null;
    }

    @Override
    public String getFunctionName() {
        return "";
    }
}
