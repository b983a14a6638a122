package eu.ixmero.climatix.json;

import com.google.gson.JsonObject;

import eu.ixmero.data.action.BaseAction;

import java.util.List;

/**
 * Results of a batch read. Contains the batch itself and list of all JSON objects.
 *
 */
final class BatchResult {
    /**
     * Both lists are stored as passed; this class does not check that their sizes match.
     */
    List<BaseAction> actions;
    List<JsonObject> results;

    BatchResult(List<BaseAction> batch, List<JsonObject> results) {
        this.actions = batch;
        this.results = results;
    }
}
