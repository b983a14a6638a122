/*
 * Placeholder action with priority 0, no query and an empty function name.
 */
package eu.ixmero.data.action;

import eu.ixmero.ft12.Action;

public final class DummyAction extends BaseAction {

    public DummyAction() {
        priority = 0;
    }

    @Override
    public final int getActionType() {
        return Action.ActionType.DUMMY;
    }

    @Override
    public final String getQuery() {
        return null;
    }

    @Override
    public final String getFunctionName() {
        return "";
    }

}
