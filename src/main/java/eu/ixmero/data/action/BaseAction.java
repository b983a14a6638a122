/*
 * Common base for id-bound actions whose results are ClimatixJSON objects.
 */
package eu.ixmero.data.action;

import eu.ixmero.ft12.Action;
import eu.ixmero.climatix.json.ClimatixJSON;

import org.apache.commons.lang3.ObjectUtils;

public abstract class BaseAction extends Action<ClimatixJSON> {

    protected String id;

    public final String getId() {
        return id;
    }

    public final boolean matches(ClimatixJSON o) {
        // True for any non-null object with null state; otherwise the ids must be equal, two nulls
        // counting as equal.
        return o != null && (o.state == null || ObjectUtils.equals(o.id, id));
    }

    public abstract String getFunctionName();
}
