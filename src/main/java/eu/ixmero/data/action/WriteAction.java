/*
 * Writes a string value to one id with priority 3, as a query that joins the id and the value.
 */
package eu.ixmero.data.action;

import eu.ixmero.ft12.Action;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public final class WriteAction extends BaseAction {

    private final String value;

    public WriteAction(String id, String value) {
        priority = 3;
        this.id = id;
        this.value = value;
        if (id == null) {
            AppLog.log(Level.WARN, "Creating WriteAction with null JsonID");
        }
    }

    @Override
    public final int getActionType() {
        return Action.ActionType.WRITE;
    }

    @Override
    public final String getQuery() {
        // A missing id, or a null or empty value, yields an empty query.
        if (id == null || value == null || value.isEmpty()) {
            AppLog.log(Level.ERROR, "Querying incomplete WriteAction");
            return "";
        }
        // For example, id "7" and value "20" give "ID=7;20".
        return String.format("ID=%s;%s", id, value);
    }

    @Override
    public final String getFunctionName() {
        return "FN=Write";
    }

}
