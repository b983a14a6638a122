/*
 * Keeps a raw numeric error code and maps it to JsonErrorCode; any code other than SUCCESS counts
 * as an error.
 */
package eu.ixmero.data.action;

import eu.ixmero.controller.action.JsonErrorCode;

public class ErrorHolder {

    protected int JSONError;

    public final JsonErrorCode getError() {
        return JsonErrorCode.fromJsonCode(JSONError);
    }

    public final boolean hasError() {
        return getError() != JsonErrorCode.SUCCESS;
    }

}
