/*
 * Holds the outcome of one action: an error code and, on success, the parsed value entry that
 * callers read after delivery.
 */
package eu.ixmero.controller.action.cloud;

import eu.ixmero.controller.action.JsonErrorCode;

public final class ActionResult {
    public JsonErrorCode error = JsonErrorCode.SUCCESS;
    public ResponseMapper.ValueEntry response;

    public ActionResult(ResponseMapper.ValueEntry response) {
        if (response != null) {
            this.response = response;
        } else {
            this.response = new ResponseMapper.ValueEntry();
        }
    }

    public ActionResult(JsonErrorCode error) {
        this.error = error;
    }

    /**
     * Counts null as an error. The error constructor leaves response null, so check this before
     * reading response.
     */
    public final boolean hasError() { return error == null || error != JsonErrorCode.SUCCESS; }
}
