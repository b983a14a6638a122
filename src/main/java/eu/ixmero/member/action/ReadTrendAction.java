/*
 * Builds a trend-read query for one id over a start–end range, filling in fixed bounds when either
 * end is null. Equality compares the full query strings, while the hash uses only the id, which
 * keeps equal objects hashing alike.
 */
package eu.ixmero.member.action;

import eu.ixmero.ft12.Action.ActionType;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

/**
 * A reading action which reads the trend values of a specific OA between start and end, with priority between the
 * dummy action and writes.
 *
 */
public final class ReadTrendAction extends Action {
    private Long start;
    private Long end;

    public ReadTrendAction(String id, Long start, Long end) {
        priority = 1;

        this.id = id;
        // Missing bounds are replaced with wide defaults. For example, id "A" with start null and
        // end 500 gives the query "OA=A&start=1&end=500".
        this.start = start != null ? start : 1L;
        this.end = end != null ? end : 9999999999999L;

        if (this.id == null) {
            AppLog.log(Level.WARN, "Creating ReadTrendAction with null GenericJsonID");
        }
    }

    @Override
    public int getActionType() {
        return ActionType.READ_TREND;
    }

    @Override
    public String getQuery() {
        if (id == null) {
            AppLog.log(Level.ERROR, "Querying incomplete ReadAction");
            return "";
        }
        return String.format("OA=%s&start=%s&end=%s", id, start, end);
    }

    @Override
    public String getEncodedQuery() {
        // Returns the same text as getQuery, with no further encoding of the id or bounds.
        return getQuery();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ReadTrendAction) {
            ReadTrendAction readAction = (ReadTrendAction) obj;
            // Reads of the same id with different ranges are not equal; two actions with null ids
            // are equal, because both queries are empty.
            return getQuery().equals(readAction.getQuery());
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
        return "FN=ReadTrend";
    }
}
