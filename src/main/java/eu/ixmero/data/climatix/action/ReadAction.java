/*
 * A read request for one point id, reported as a READ action with priority 1; equality and hashing
 * both go by the id.
 */
package eu.ixmero.data.climatix.action;

import eu.ixmero.ft12.Action;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public final class ReadAction extends BaseAction {

	public ReadAction(String id) {
		this.id = id;
		if (id == null) AppLog.log(Level.WARN, "Creating ReadAction with null ID");
	}

	@Override
	public final int getActionType() {
		return Action.ActionType.READ;
	}

	@Override
	public final String getQuery() {	
		return id;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof ReadAction) {
			ReadAction other = (ReadAction) obj;
			// Two reads with the same non-null id are equal, so hash-based collections keep only
			// one of them.
			if (id != null) return id.equals(other.id);
		}
		return false;
	}
	
	@Override
	public final int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public final int getPriority() {
		// WriteAction returns 0 here.
		return 1;
	}
}
