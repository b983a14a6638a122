/*
 * Builds the "OA=<id>" read query for a single id. The priority is 1 by default and 2 after
 * markHighPriority, which user-driven reads call. Equality and hashing depend only on the id, so
 * two reads of the same id compare equal.
 */
package eu.ixmero.member.action;

import eu.ixmero.ft12.Action.ActionType;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

/**
 * A reading action which reads value from specific OA, with priority between the dummy action and writes.
 *
 */
public final class ReadAction extends Action {

    public ReadAction(String id) {
        priority = 1;

        this.id = id;
        if (this.id == null) {
            AppLog.log(Level.WARN, "Creating ReadAction with null GenericJsonID");
        }
    }

    public void markHighPriority() {
        priority = 2;
    }

    @Override
    public int getActionType() {
        return ActionType.READ;
    }

    @Override
    public String getQuery() {
        // A null id yields an empty query instead of the text "OA=null".
        if (id == null) {
            AppLog.log(Level.ERROR, "Querying incomplete ReadAction");
            return "";
        }
        return String.format("OA=%s", id);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ReadAction) {
            ReadAction readAction = (ReadAction) obj;
            // A null id is never equal to anything, not even another read whose id is also null.
            return id != null && id.equals(readAction.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (id == null) {
            return 0;
        }
        return id.hashCode();
    }

    @Override
    public String getFunctionName() {
        return "FN=Read";
    }
}
