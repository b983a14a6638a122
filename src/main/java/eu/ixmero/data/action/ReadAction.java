/*
 * Reads the value of one id; priority starts at 1 and raisePriority lifts it to 2.
 */
package eu.ixmero.data.action;

import eu.ixmero.ft12.Action;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public final class ReadAction extends BaseAction {

    public ReadAction(String id) {
        priority = 1;
        this.id = id;
        if (id == null) {
            AppLog.log(Level.WARN, "Creating ReadAction with null JsonID");
        }
    }

    public final void raisePriority() {
        priority = 2;
    }

    @Override
    public final int getActionType() {
        return Action.ActionType.READ;
    }

    @Override
    public final String getQuery() {
        if (id == null) {
            AppLog.log(Level.ERROR, "Querying incomplete ReadAction");
            // A null id yields an empty query, not a null one.
            return "";
        }
        // For example, id "42" gives "ID=42".
        return String.format("ID=%s", id);
    }

    @Override
    public final boolean equals(Object o) {
        // Equality rests on the id alone; an argument whose id is null is never equal.
        return o instanceof ReadAction && ((ReadAction) o).id != null && ((ReadAction) o).id.equals(id);
    }

    @Override
    public final int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public final String getFunctionName() {
        return "FN=Read";
    }

}
