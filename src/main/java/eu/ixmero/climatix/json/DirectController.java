/*
 * Sends batched JSON reads straight to a controller over plain HTTP at a stored host and port,
 * using basic auth. initialize must run before executeRequests, since it loads the host, port and
 * credentials and resets the auth state. executeRequests joins the batch into one query, sends a
 * single GET, and returns either the parsed response array or one shared status object per
 * request. A 401 or 403 pauses the controller, while other HTTP errors, exceptions and unparseable
 * bodies do not.
 */
package eu.ixmero.climatix.json;

import com.google.gson.JsonObject;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.data.action.BaseAction;
import eu.ixmero.data.action.DummyAction;
import eu.ixmero.data.action.ErrorHolder;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Utf8Decoder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DirectController extends ClimatixNonGenericController {

    private String host;
    private Long port;
    private String username;
    private String password;

    DirectController(ClimatixJSONControllerInfo climatix) {
        super(climatix);
    }

    @Override
    protected OkHttpClient createHttpClient() {
        // The final value is 10000, half the 20000 that the cloud route uses.
        return Http.createClient(false, true, true, false, false, 5000, 10 * 1000);
    }

    @Override
    protected List<JsonObject> executeRequests(List<BaseAction> requests) {
        Response response = null;
        try {
            // A batch led by a DummyAction is answered as cancelled without any request being
            // sent.
            if(requests.size() > 0 && requests.get(0) instanceof DummyAction) {
                return Collections.nCopies(requests.size(), cancelledObject);
            }

            StringBuilder urlBuilder = new StringBuilder();
            // The batch shares the first action's function name, with each non-null encoded query
            // appended after an &. An empty list throws at get(0), and the outer catch returns an
            // empty list.
            urlBuilder.append(requests.get(0).getFunctionName());

            for (BaseAction request : requests) {
                if(request.getEncodedQuery() != null) {
                    urlBuilder
                            .append("&")
                            .append(request.getEncodedQuery());
                }
            }

            String query = urlBuilder.toString();
            String PIN = getClimatixInfo().pin;

            String url;
            if(PIN != null && !PIN.isEmpty()) {
                url = String.format("http://%s:%s/JSON.HTML?%s&PIN=%s&LNG=-1&US=1", host, port, query, PIN);
            } else {
                url = String.format("http://%s:%s/JSON.HTML?%s&LNG=-1&US=1", host, port, query);
            }

            String credentials = Credentials.basic(username, password);

            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .header("Authorization", credentials)
                    .tag(hashCode())
                    .build();

            response = httpClient.newCall(request).execute();
            // Only 401 and 403 count as auth failures here; a 400 falls through to the generic
            // HTTP error below.
            if (Arrays.asList(401, 403).contains(response.code())) {
                AppLog.warn("Controller authentication error: " + response.code() + ": " + response.message());
                setPaused(true);
                return Collections.nCopies(requests.size(), unauthorizedObject);
            }
            if(response.code() != 200) {
                AppLog.warn("Controller HTTP error: " + response.code() + ": " + response.message());
                setPaused(false);
                return Collections.nCopies(requests.size(), timeoutObject);
            }

            byte[] bytes = response.body().bytes();
            String json = Utf8Decoder.decodeSafe(bytes);
            try {
                // Success requires a JSON array body; the second parse below only serves logging,
                // and every request then gets the deserialization-error object.
                JsonObject[] arrResponse = GlobalContext.gson.fromJson(json, JsonObject[].class);
                return Collections.unmodifiableList(Arrays.asList(arrResponse));
            } catch (Exception e) {

                try {
                    ErrorHolder errorHolder = GlobalContext.gson.fromJson(json, ErrorHolder.class);
                    if(errorHolder.hasError()) {
                        AppLog.warn("JSON returned error: " + errorHolder.getError() + "\n" + json);
                    }
                } catch (Exception ex) {
                    AppLog.warn("Could not parse JSON response: " + ex);
                }
                return Collections.nCopies(requests.size(), deserializationErrorObject);
            }
        } catch (Exception e) {
            // A cancelled call is reported without changing the paused state; every other
            // exception unpauses the controller and reports a timeout.
            if (e.getMessage() != null && e.getMessage().contains("Canceled")) {
                AppLog.warn("Controller communication canceled");
                return Collections.nCopies(requests.size(), cancelledObject);
            }
            AppLog.warn("Controller communication failure: " + e);
            setPaused(false);
            return Collections.nCopies(requests.size(), timeoutObject);
        } finally {
            try {
                // Runs on every exit path, so the response is released even after early returns,
                // and errors from close are ignored.
                if (response != null) {
                    response.close();
                }
            } catch (Exception ignore) {}
        }
    }

    @Override
    public void initialize() {
        host = GlobalContext.storage.getHost(getClimatixInfo().getUid());
        port = GlobalContext.storage.getPort(getClimatixInfo().getUid());
        username = getClimatixInfo().username;
        password = GlobalContext.storage.getPassword(getClimatixInfo().getUid());
        // Calls the superclass directly to start each initialization unauthenticated.
        super.setAuthentication(AuthState.NOT_AUTHENTICATED);
    }

    @Override
    public String getUrl() {
        return "http://" + host + (port != 80L ? (":" + port) : "");
    }
}
