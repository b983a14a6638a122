/*
 * Builds an "OA=<id>;<value>" write query; priority 3 ranks it above reads, which use 1 or 2.
 */
package eu.ixmero.member.action;

import eu.ixmero.ft12.Action.ActionType;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

/**
 * A writing action which writes given value to a specific OA, with "Write" specific priority.
 *
 */
public final class WriteAction extends Action {

    public final String value;

    public WriteAction(String id, String value) {
        priority = 3;

        this.id = id;
        this.value = value;
        if (this.id == null) {
            AppLog.log(Level.WARN, "Creating WriteAction with null JsonID");
        }
    }

    @Override
    public int getActionType() {
        return ActionType.WRITE;
    }

    @Override
    public String getQuery() {
        // An empty value counts as incomplete, just like a null value, and yields an empty query.
        if (id == null || value == null || value.isEmpty()) {
            AppLog.log(Level.ERROR, "Querying incomplete WriteAction");
            return "";
        }
        // For example, id "X" with value "21.5" gives "OA=X;21.5".
        return String.format("OA=%s;%s", id, value);
    }

    @Override
    public String getFunctionName() {
        return "FN=Write";
    }
}
