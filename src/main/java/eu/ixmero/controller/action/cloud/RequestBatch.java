/*
 * Holds a list of actions together with the JSON results for them, in package-visible fields.
 */
package eu.ixmero.controller.action.cloud;

import com.google.gson.JsonObject;

import eu.ixmero.member.action.Action;

import java.util.List;

public final class RequestBatch {
    List<Action> actions;
    JsonObject results;

    public RequestBatch(List<Action> actions, JsonObject results) {
        this.actions = actions;
        this.results = results;
    }
}
