/*
 * Sends batched JSON reads to a controller over one of two remote routes: a hub service addressed
 * by access-point id and port, using basic auth plus a token header, or the IC cloud, addressed by
 * an access code and a cached login session. initialize must run first, because it loads the ids,
 * port, credentials and route choice that executeRequests reads. executeRequests joins the batch
 * into one query and sends a single GET. It then returns either the parsed response array or one
 * shared status object per request. Auth failures pause the controller and drop the session, while
 * network and HTTP failures unpause it.
 */
package eu.ixmero.climatix.json;

import com.google.gson.JsonObject;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.cloudaccess.siemens.IcCloud;
import eu.ixmero.cloudaccess.siemens.IcResponse;
import eu.ixmero.cloudaccess.siemens.IcStatus;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.data.action.BaseAction;
import eu.ixmero.data.action.DummyAction;
import eu.ixmero.data.action.ErrorHolder;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.util.Utf8Decoder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class CloudController extends ClimatixNonGenericController {

    /**
     * Hub access-point id; it is checked with DeviceIds.isHostOrResourceId before any hub request,
     * and it also builds the hub URL and getUrl.
     */
    private String cloudApId;
    private Long cloudPort;
    private String username;
    private String password;

    /**
     * Set by initialize from the stored cloud type; true selects the IC cloud route, and false
     * selects the hub route with basic auth.
     */
    public boolean useIcCloud;
    /**
     * IC cloud login session, kept across calls and reused until an access-code or auth failure
     * sets it back to null, which forces a new login on the next batch.
     */
    private String sessionId;
    private String icCloudUsername;
    private String icCloudPassword;
    private String icCloudSiteId;

    CloudController(ClimatixJSONControllerInfo climatix) {
        super(climatix);
    }

    @Override
    protected OkHttpClient createHttpClient() {
        // Same factory as DirectController, but the final value is 20000 where the direct route
        // passes 10000.
        return Http.createClient(false, true, true, true, true, 5000, 20000);
    }

    @Override
    protected List<JsonObject> executeRequests(List<BaseAction> requests) {
        // Declared outside the try so the finally block can close whatever response was obtained,
        // even after an early return.
        Response response = null;
        try {
            // A batch that starts with a DummyAction gets the cancelled object for every entry and
            // never touches the network.
            if(requests.size() > 0 && requests.get(0) instanceof DummyAction) {
                return Collections.nCopies(requests.size(), cancelledObject);
            }

            StringBuilder urlBuilder = new StringBuilder();
            // The whole batch shares the first action's function name; each action's encoded query
            // is appended after it, e.g. function F with queries a=1 and b=2 gives F&a=1&b=2. An
            // empty list makes get(0) throw, and the outer catch then returns an empty list.
            urlBuilder.append(requests.get(0).getFunctionName());

            //requests in a list are batched
            for (BaseAction request : requests) {
                if(request.getEncodedQuery() != null) {
                    urlBuilder
                            .append("&")
                            .append(request.getEncodedQuery());
                }
            }

            // Logs in only when no session is cached, so one login serves many batches.
            if(useIcCloud && sessionId == null) {
                IcStatus status = IcCloud.login(icCloudUsername, icCloudPassword);
                if(!status.success) {
                    // Failure messages containing "HTTP 40" (such as a 401 or 403) count as bad
                    // credentials and pause the controller; any other failure is treated as a
                    // connectivity problem and leaves it unpaused.
                    if(status.message.contains("HTTP 40")) {
                        AppLog.warn("Unable to login to Siemens IC Cloud: " + status.message);
                        setPaused(true);
                        return Collections.nCopies(requests.size(), unauthorizedObject);
                    } else {
                        AppLog.info("Unable to connect to Siemens IC Cloud: " + status.message);
                        setPaused(false);
                        return Collections.nCopies(requests.size(), timeoutObject);
                    }
                }
                sessionId = ((IcResponse.LoginResponse) status.result).sessionId;
            }

            if(!useIcCloud) {
                if (!DeviceIds.isHostOrResourceId(cloudApId)) {
                    AppLog.info("Unable to connect to Hub Service: Invalid Hub ID " + cloudApId);
                    return Collections.nCopies(requests.size(), timeoutObject);
                }
            }

            String query = urlBuilder.toString();
            String PIN = getClimatixInfo().pin;

            String url;

            if(PIN != null && !PIN.isEmpty()) {
                if(useIcCloud) {
                    String accessCode;
                    // With a configured site id, the second argument is null; otherwise the info's
                    // access-code value goes in that slot together with the unset site id.
                    if(this.icCloudSiteId != null && !this.icCloudSiteId.isEmpty()) {
                        accessCode = IcCloud.getAccessCode(sessionId, null, this.icCloudSiteId);
                    } else {
                        String siteId = getClimatixInfo().siemensIcCloudAccessCode;
                        accessCode = IcCloud.getAccessCode(sessionId, siteId, this.icCloudSiteId);
                    }
                    // A null access code also clears the session, so the next batch starts from a
                    // fresh login instead of reusing one that may be stale.
                    if(accessCode == null) {
                        AppLog.warn("Could not resolve access code");
                        sessionId = null;
                        setPaused(true);
                        return Collections.nCopies(requests.size(), timeoutObject);
                    }
                    // The query is appended after the template's trailing &, so the placeholder
                    // parameters come first.
                    url = "https://www.climatixic.com/Site/RemoteWeb/{ACCESS_CODE}/web/JSON.HTML?PIN={PIN}&LNG=-1&US=1&SessionId={SESSION_ID}&"
                            .replace("{ACCESS_CODE}", accessCode)
                            .replace("{SESSION_ID}", sessionId)
                            .replace("{PIN}", PIN)
                            + query;
                } else {
                    // Example: ap id X, port 1, query F&a=1 and PIN 1234 give
                    // .../ap/X/1/JSON.HTML?F&a=1&PIN=1234&LNG=-1&US=1.
                    url = String.format("%sap/%s/%s/JSON.HTML?%s&PIN=%s&LNG=-1&US=1", "https://hub-service.example/2/", cloudApId, cloudPort, query, PIN);
                }
            } else if(useIcCloud) {
                url = "";
            } else {
                url = String.format("%sap/%s/%s/JSON.HTML?%s&LNG=-1&US=1", "https://hub-service.example/2/", cloudApId, cloudPort, query);
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .get()
                    .url(url);
            if(useIcCloud) {
                // Both routes tag the call with this instance's hashCode, so calls from different
                // controllers sharing a client can be told apart.
                requestBuilder.tag(hashCode());
            } else {
                String credentials = Credentials.basic(username, password);
                requestBuilder.header("Authorization", credentials);
                // Falls back to the config id when no global token is set.
                requestBuilder.header("X-Auth-Token", GlobalContext.token != null ? GlobalContext.token : GlobalContext.configId);
                requestBuilder.tag(hashCode());
            }

            Request request = requestBuilder.build();

            response = httpClient.newCall(request).execute();
            // Unlike the direct route, 400 also counts as an auth error here. Clearing sessionId
            // forces a new IC login next time; on the hub route it has no effect.
            if (Arrays.asList(400, 401, 403).contains(response.code())) {
                AppLog.warn("Controller authentication error: " + response.code() + ": " + response.message() + (useIcCloud ? ", logging out" : ""));
                sessionId = null;
                setPaused(true);
                return Collections.nCopies(requests.size(), unauthorizedObject);
            }
            // Any other non-200 status is reported as a timeout and keeps polling active.
            if(response.code() != 200) {
                AppLog.warn("Controller HTTP error: " + response.code() + ": " + response.message());
                setPaused(false);
                return Collections.nCopies(requests.size(), timeoutObject);
            }

            byte[] bytes = response.body().bytes();
            String json = Utf8Decoder.decodeSafe(bytes);
            try {
                // The body must be a JSON array; its elements are returned in order as an
                // unmodifiable list.
                JsonObject[] arrResponse = GlobalContext.gson.fromJson(json, JsonObject[].class);
                return Collections.unmodifiableList(Arrays.asList(arrResponse));
            } catch (Exception e) {

                // The second parse only tries to log a server error message; whatever it finds,
                // every request gets the deserialization-error object.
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
            // This matches the message OkHttp gives a cancelled call; cancellation leaves the
            // paused state untouched, unlike the other failures below.
            if(e.getMessage() != null && e.getMessage().contains("Canceled")) {
                AppLog.warn("Controller communication canceled");
                return Collections.nCopies(requests.size(), cancelledObject);
            }
            AppLog.warn("Controller communication failure: " + e);
            setPaused(false);
            return Collections.nCopies(requests.size(), timeoutObject);
        } finally {
            // Closing releases the connection; an error while closing is swallowed so it cannot
            // replace the result already chosen.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (Exception ignore) {}
        }
    }

    @Override
    public void initialize() {
        // Every stored value is looked up by the controller info's uid.
        cloudApId = GlobalContext.storage.getCloudApId(getClimatixInfo().getUid());
        cloudPort = GlobalContext.storage.getCloudPort(getClimatixInfo().getUid());
        username = getClimatixInfo().username;
        password = GlobalContext.storage.getPassword(getClimatixInfo().getUid());

        useIcCloud = GlobalContext.storage.getCloudType(getClimatixInfo().getUid()) == CloudType.SIEMENS;

        if(useIcCloud) {
            // When the customer flag is on, each IC value falls back to storage if the info value
            // is null or empty; the site-id fallback is keyed by the global config id, not the
            // uid.
            if(CustomerConfig.isOchsnerEnabled()) {
                icCloudUsername = getClimatixInfo().siemensIcCloudUsername;
                if(icCloudUsername == null || icCloudUsername.isEmpty()) {
                    icCloudUsername = GlobalContext.storage.getIcCloudUsername();
                }
                icCloudPassword = getClimatixInfo().siemensIcCloudPassword;
                if(icCloudPassword == null || icCloudPassword.isEmpty()) {
                    icCloudPassword = GlobalContext.storage.getIcCloudPassword();
                }
                icCloudSiteId = getClimatixInfo().siemensIcCloudSiteId;
                if(icCloudSiteId == null || icCloudSiteId.isEmpty()) {
                    icCloudSiteId = GlobalContext.storage.getIcCloudSiteId(GlobalContext.configId);
                }
            } else {
                icCloudUsername = getClimatixInfo().siemensIcCloudUsername;
                icCloudPassword = getClimatixInfo().siemensIcCloudPassword;
                icCloudSiteId = getClimatixInfo().siemensIcCloudSiteId;
            }
        }

    }

    @Override
    public String getUrl() {
        // A port above 1 is appended to the id, e.g. port 3 adds -3; ports 0 and 1 leave the id
        // bare.
        return "https://" + cloudApId + (cloudPort > 1 ? ("-" + cloudPort) : "") + ".hub-service.example";
    }
}
