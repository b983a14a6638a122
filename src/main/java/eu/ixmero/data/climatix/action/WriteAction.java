/*
 * A write request that sets the point with the given id to one char value, reported as a WRITE
 * action with priority 0.
 */
package eu.ixmero.data.climatix.action;

import eu.ixmero.ft12.Action;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public final class WriteAction extends BaseAction {
	
	public final char value;

	public WriteAction(String id, char value) {
		this.id = id;
		this.value = value;

		if (id == null) AppLog.log(Level.WARN, "Creating ReadAction with null ID");
	}

	@Override
	public final int getActionType() {
		return Action.ActionType.WRITE;
	}

	@Override
	public final String getQuery() {
		return id;
	}

	@Override
	public final int getPriority() {
		return 0;
	}
}
