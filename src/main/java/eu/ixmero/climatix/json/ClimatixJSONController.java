/*
 * Sends a batch of actions to a Climatix controller as a raw HTTP GET on JSON.HTML over the FT12
 * serial channel, and turns the reply into one JSON object per action. The base class's action
 * worker calls executeRequests. That method builds the query from the batch, adds the PIN and a
 * basic-auth header built from the credentials that initialize loads, and splits the reply into
 * header and body. Every failure path returns a batch-sized list of one shared sentinel object, so
 * the result deliverer can hand one to each action. initialize must run before the first request,
 * since it fills username and password.
 */
package eu.ixmero.climatix.json;

import com.google.gson.JsonObject;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Ft12Serial;
import eu.ixmero.data.action.BaseAction;
import eu.ixmero.data.action.DummyAction;
import eu.ixmero.data.action.ErrorHolder;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.util.AppLog;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

public final class ClimatixJSONController extends ClimatixNonGenericController {

    private String username;
    private String password;

    /**
     * Serial channel used for every request of this controller, fetched once when the instance is
     * created.
     */
    private final Ft12Serial ft12Channel = Ft12Serial.getInstance(0);

    ClimatixJSONController(ClimatixJSONControllerInfo info) {
        super(info);
    }

    @Override
    protected final List<JsonObject> executeRequests(List<BaseAction> actions) {

        String response;
        try {

            // Dummy actions are not sent to the controller
            if (actions.size() > 0 && actions.get(0) instanceof DummyAction) {
                // Only the first action is checked, and the whole batch is answered; for example,
                // three queued dummies yield three references to cancelledObject.
                return Collections.nCopies(actions.size(), cancelledObject);
            }

            // Command structure
            //  GET /JSON.HTML?[function]&[query1]&[query2]&LNG=-1&US=1 HTTP/1.1
            StringBuilder query = new StringBuilder();
            // Only the first action supplies the function name, and the rest add only their
            // encoded query; for example, function F with queries "a b" and "c" gives "F&a+b&c",
            // because URLEncoder turns a space into "+".
            query.append(actions.get(0).getFunctionName());
            for (BaseAction action : actions) {
                if (action.getQuery() != null) {
                    query.append("&");
                    query.append(URLEncoder.encode(action.getQuery(), "UTF-8"));
                }
            }

            String pin = super.getClimatixInfo().pin;
            // Builds the "Basic " header value from the username and password loaded in
            // initialize.
            final String auth = Credentials.basic(username, password);
            final String request;
            // PIN is sent only when one is configured and non-empty.
            if (pin == null || pin.isEmpty()) {
                request = String.format("GET /JSON.HTML?%s&LNG=-1&US=1 HTTP/1.1\r\n" + "Authorization: %s\r\n\r\n", query.toString(), auth);
            } else {
                request = String.format("GET /JSON.HTML?%s&PIN=%s&LNG=-1&US=1 HTTP/1.1\r\n" + "Authorization: %s\r\n\r\n", query.toString(), pin, auth);
            }
            // A null reply is treated like a timeout.
            response = ft12Channel.exchange(request);
            if (response == null) {
                AppLog.warn("FT12 communication timed out");
                // Pausing with false cancels only the queued ReadActions (see setPaused in the
                // base class); the timeoutObject return also feeds the base class's
                // repeated-timeout counter.
                super.setPaused(false);
                return Collections.nCopies(actions.size(), timeoutObject);
            }
            // Header and body are separated at the first blank line, and fewer than two parts
            // means there is no body.
            String[] headerBody = response.split("\r\n\r\n");
            if (headerBody.length < 2) {
                AppLog.warn("Response structure incorrect: " + response);
                super.setPaused(false);
                return Collections.nCopies(actions.size(), timeoutObject);
            }

            // Parse headers
            if (!headerBody[0].startsWith("HTTP/1.1 200 OK")) {
                // A 401 or 403 anywhere in the header yields unauthorized results, and unlike the
                // other failures the controller is not paused.
                if (headerBody[0].contains("401") || headerBody[0].contains("403")) {
                    AppLog.warn("Controller authentication error, header:" + headerBody[0]);
                    return Collections.nCopies(actions.size(), unauthorizedObject);
                }
                AppLog.warn("Controller communication error, header:" + headerBody[0]);
                super.setPaused(false);
                return Collections.nCopies(actions.size(), timeoutObject);
            }

            response = headerBody[1];
        } catch (Exception e) {
            // Exceptions whose message contains "Canceled" become cancelled results without
            // pausing, while anything else counts as a timeout.
            if (e.getMessage() != null && e.getMessage().contains("Canceled")) {
                AppLog.warn("Controller communication canceled");
                return Collections.nCopies(actions.size(), cancelledObject);
            }
            AppLog.warn("Controller communication failure: " + e);
            super.setPaused(false);
            return Collections.nCopies(actions.size(), timeoutObject);
        }

        // Parse data structure
        try {
            // A successful body is a JSON array with one object per action, which the deliverer
            // pairs with actions through matches.
            JsonObject[] jsonObjects = GlobalContext.gson.fromJson(response, JsonObject[].class);
            return Collections.unmodifiableList(Arrays.asList(jsonObjects));
        } catch (Exception e) {

            // Response is not a JSON array, it may be an error object
            try {
                // An error object is only logged, and the method still falls through to
                // deserialization-error results.
                ErrorHolder errorHolder = GlobalContext.gson.fromJson(response, ErrorHolder.class);
                if (errorHolder.hasError()) {
                    AppLog.warn("JSON returned error: " + errorHolder.getError() + "\n" + response);
                }
            } catch (Exception e2) {
                AppLog.warn("Could not parse JSON response: " + e2);
            }
        }

        return Collections.nCopies(actions.size(), deserializationErrorObject);
    }

    @Override
    protected final OkHttpClient createHttpClient() {
        // Requests go over the serial channel, so the base class's httpClient stays null and
        // setPaused skips call cancellation.
        return null;
    }

    @Override
    public final void initialize() {
        this.username = super.getClimatixInfo().username;
        // Password is read from storage under this controller's uid, not from the info object.
        this.password = GlobalContext.storage.getPassword(super.getClimatixInfo().getUid());
        // Starting as not authenticated makes the deliverer cancel every non-special action until
        // the state changes.
        setAuthentication(AuthState.NOT_AUTHENTICATED);
    }
}
