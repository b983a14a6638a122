package eu.ixmero.data.climatix.action;

import eu.ixmero.ft12.Action;

public final class AllReadAction extends BaseAction {
	
	int priority = 1;

	/**
	 * Returns the READ action type, as ReadAction does, so it is batched with the reads.
	 */
	@Override
	public final int getActionType() {
		return Action.ActionType.READ;
	}

	@Override
	public final String getQuery() {
		// This action has no query, unlike ReadAction and WriteAction, which return their id.
		return null;
	}

	@Override
	public final int getPriority() {
		return priority;
	}

}
