/*
 * Sends a batch of actions to a controller as one HTTP GET, either through the Siemens IC Cloud or
 * through the remote hub. The IC Cloud route logs in and resolves an access code first; the hub
 * route uses basic credentials and a token header. initialize loads the route and credentials from
 * storage and the controller info, and executeBatch reads them. executeBatch also keeps the IC
 * Cloud session id between batches and clears it after authorization failures, so the next batch
 * logs in again. Every failure becomes one of the inherited sentinel JSON objects, and
 * deliverResults turns the reply into an ActionResult for each action.
 */
package eu.ixmero.controller.action.cloud;

import com.google.gson.JsonObject;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.cloudaccess.siemens.IcCloud;
import eu.ixmero.cloudaccess.siemens.IcResponse;
import eu.ixmero.cloudaccess.siemens.IcStatus;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.controller.action.JsonErrorCode;
import eu.ixmero.member.action.Action;
import eu.ixmero.member.action.EmptyAction;
import eu.ixmero.member.action.ReadTrendAction;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.util.Utf8Decoder;

import java.util.Arrays;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements communication with controllers reached through the Siemens IC Cloud or the remote hub.
 */
public final class CloudController extends BaseCloudController {
    /**
     * Hub ID and port from storage, used in both the request URL and getUrl.
     */
    private String cloudApId;
    private Long cloudPort;

    private String username;

    private String password;

    private String icCloudUsername;

    private String icCloudPassword;

    public boolean useIcCloud;

    /**
     * IC Cloud login session reused across batches; null makes the next batch log in.
     */
    private String sessionId;

    private String icCloudSiteId;

    CloudController(ClimatixJSONControllerInfo connectionData) {
        super(connectionData);
    }

    @Override
    protected OkHttpClient createHttpClient() {
        return Http.createClient(false, true, true, false, true, 5000, 10_000);
    }

    @Override
    protected JsonObject executeBatch(List<Action> actions) {
        try {
            Request request;
            String secondaryQuery;
            Response response;
            String accessCode;

            // A lone EmptyAction is answered as cancelled without any network call.
            if (actions.size() == 1 && actions.get(0) instanceof EmptyAction)
                return cancelledObject;

            // Joins the first action's function name with each non-null query, so function F with
            // queries a and b gives F&a&b.
            secondaryQuery = actions.get(0).getFunctionName();

            for (Action action : actions)
                if (action.getQuery() != null)
                    secondaryQuery += "&" + action.getQuery();

            if (useIcCloud && sessionId == null) {
                IcStatus status = IcCloud.login(icCloudUsername, icCloudPassword);

                if (!status.success) {
                    // A login failure whose message holds an HTTP 40x status counts as bad
                    // credentials and pauses the controller; any other failure unpauses it and
                    // reports a timeout.
                    if (status.message.contains("HTTP 40")) { //broken creds
                        AppLog.warn("Unable to login to Siemens IC Cloud: " + status.message);
                        setPaused(true);
                        return unauthorizedObject;
                    }

                    AppLog.info("Unable to connect to Siemens IC Cloud: " + status.message);
                    setPaused(false);
                    return timeoutObject;
                }

                sessionId = ((IcResponse.LoginResponse) status.result).sessionId;
            }

            String requestUrl;

            // The hub route requires a valid host or resource ID before any request is built.
            if (!useIcCloud && !DeviceIds.isHostOrResourceId(cloudApId)) {
                AppLog.info("Unable to connect to RemoteHub: Invalid Hub ID " + cloudApId);

                return timeoutObject;
            }

            requestUrl = secondaryQuery;

            String pin = super.getClimatixControllerInfo().pin;

            if (useIcCloud) {
                // With no site ID, the controller's own access code is passed; with one, the site
                // ID alone is used.
                if (icCloudSiteId == null || icCloudSiteId.isEmpty())
                    accessCode = IcCloud.getAccessCode(sessionId, super.getClimatixControllerInfo().siemensIcCloudAccessCode, icCloudSiteId);
                else
                    accessCode = IcCloud.getAccessCode(sessionId, null, icCloudSiteId);

                // Dropping the session makes the next batch log in again before retrying.
                if (accessCode == null) {
                    AppLog.warn("Could not resolve access code");

                    sessionId = null;
                    setPaused(true);

                    return timeoutObject;
                }

                // The template ends with &, so the joined query is appended as further parameters.
                requestUrl = "https://www.climatixic.com/Site/RemoteWeb/{ACCESS_CODE}/web/JSONGen.HTML?PIN={PIN}&LNG=-1&US=1&SessionId={SESSION_ID}&"
                        .replace("{ACCESS_CODE}", accessCode)
                        .replace("{SESSION_ID}", sessionId)
                        .replace("{PIN}", pin) +
                        requestUrl;
            } else { //remote hub
                // For ID X, port 1 and query F&a, this yields
                // .../2/ap/X/1/jsongen.html?F&a&PIN=... followed by the fixed language and unit
                // parameters.
                requestUrl = String.format(
                        "%sap/%s/%s/jsongen.html?%s&PIN=%s&LNG=-1&US=1",
                        "https://remotehub.example/2/",
                        cloudApId,
                        cloudPort,
                        requestUrl,
                        pin);
            }

            // The IC Cloud URL already carries the session ID, so only hub requests add the
            // Authorization and X-Auth-Token headers; the token falls back to the config ID when
            // unset.
            if (useIcCloud) {
                request = new Request.Builder().get()
                        .url(requestUrl)
                        .tag(hashCode())
                        .build();
            } else {
                String credsString = Credentials.basic(username, password);
                request = new Request.Builder().get()
                        .url(requestUrl)
                        .header("Authorization", credsString)
                        .header("X-Auth-Token", GlobalContext.token != null ? GlobalContext.token : GlobalContext.configId)
                        .tag(hashCode()).build();
            }

            // Trend reads go through the separate trendsHttpClient.
            if (actions.get(0) instanceof ReadTrendAction)
                response = trendsHttpClient.newCall(request).execute();
            else
                response = httpClient.newCall(request).execute();

            try {
                // The codes 400, 401 and 403 are checked before the general non-200 case, so they
                // pause and report unauthorized instead of a timeout.
                boolean authError = Arrays.asList(400, 401, 403).contains(response.code());

                if (authError) {
                    AppLog.warn("Controller authentication error: " + response.code() + ": " + response.message() + (useIcCloud ? ", logging out" : ""));

                    sessionId = null;
                    setPaused(true);

                    return unauthorizedObject;
                }
                if (response.code() != 200) {
                    AppLog.warn("Controller HTTP error: " + response.code() + ": " + response.message());

                    setPaused(false);

                    return timeoutObject;
                }

                String responseString = Utf8Decoder.decodeSafe(response.body().bytes());

                try {
                    // A body that Gson can't parse is logged in full and reported as a
                    // deserialization error.
                    return GlobalContext.gson.fromJson(responseString, JsonObject.class);
                } catch (Exception e) {
                    AppLog.error("Generic JSON deserialization error: " + responseString, e);

                    return deserializationErrorObject;
                }
            } finally {
                // Closes the response on every path out of the inner block, including the early
                // returns.
                if (response != null)
                    response.close();
            }
        } catch (Exception e) {
            // Exceptions whose message contains Canceled are reported as cancelled and leave the
            // paused state alone; all others unpause and report a timeout.
            if (e.getMessage() != null && e.getMessage().contains("Canceled")) {
                AppLog.warn("Controller communication canceled");

                return cancelledObject;
            }

            AppLog.warn("Controller communication failure: " + e);

            setPaused(false);

            return timeoutObject;
        }
    }

    @Override
    protected void deliverResults(List<Action> actions, JsonObject response) {
        // A top-level error or Error field applies one result to every action. If both exist, the
        // lowercase one is read, and fromJsonCode gives null for codes with no constant.
        if (response.has("error") || response.has("Error")) {
            JsonErrorCode error = response.has("error") ? JsonErrorCode.fromJsonCode(response.get("error").getAsInt()) :
                    JsonErrorCode.fromJsonCode(response.get("Error").getAsInt());
            ActionResult result = new ActionResult(error);

            for (Action temp : actions)
                temp.deliverResult(result);

            return;
        }

        // On the hub route only, success false is treated as a timeout for the whole batch.
        if (!useIcCloud && response.has("success") && !response.get("success").getAsBoolean()) {
            ActionResult result = new ActionResult(JsonErrorCode.TIMEOUT);

            for (Action temp : actions)
                temp.deliverResult(result);

            return;
        }

        // Otherwise each action receives the value mapped to its own ID.
        ResponseMapper mapper = ResponseMapper.parse(response);

        for (Action temp : actions)
            temp.deliverResult(new ActionResult(mapper.getValue(temp.getId())));
    }

    /**
     * Loads this controller's cloud settings by UID; executeBatch and getUrl read the fields set
     * here.
     */
    @Override
    public void initialize() {
        cloudApId = GlobalContext.storage.getCloudApId(super.getClimatixControllerInfo().getUid());
        cloudPort = GlobalContext.storage.getCloudPort(super.getClimatixControllerInfo().getUid());
        username = super.getClimatixControllerInfo().username;
        password = GlobalContext.storage.getPassword(super.getClimatixControllerInfo().getUid());

        // Cloud type SIEMENS selects the IC Cloud route; any other type uses the hub.
        useIcCloud = GlobalContext.storage.getCloudType(super.getClimatixControllerInfo().getUid()) == CloudType.SIEMENS;

        if (useIcCloud) {
            // With this customer setting, null or empty per-controller IC Cloud values fall back
            // to stored ones, with the site ID looked up by the global config ID. Without it, the
            // controller info values are used as they are.
            if (CustomerConfig.isOchsnerEnabled()) {
                icCloudUsername = super.getClimatixControllerInfo().siemensIcCloudUsername;
                if (icCloudUsername == null || icCloudUsername.isEmpty())
                    icCloudUsername = GlobalContext.storage.getIcCloudUsername();

                icCloudPassword = super.getClimatixControllerInfo().siemensIcCloudPassword;
                if (icCloudPassword == null || icCloudPassword.isEmpty())
                    icCloudPassword = GlobalContext.storage.getIcCloudPassword();

                icCloudSiteId = super.getClimatixControllerInfo().siemensIcCloudSiteId;
                if (icCloudSiteId == null || icCloudSiteId.isEmpty())
                    icCloudSiteId = GlobalContext.storage.getIcCloudSiteId(GlobalContext.configId);
            } else {
                icCloudUsername = super.getClimatixControllerInfo().siemensIcCloudUsername;
                icCloudPassword = super.getClimatixControllerInfo().siemensIcCloudPassword;
                icCloudSiteId = super.getClimatixControllerInfo().siemensIcCloudSiteId;
            }
        }

        // Each call to initialize resets authentication to NOT_AUTHENTICATED.
        super.setAuthentication(Controller.AuthState.NOT_AUTHENTICATED);
    }

    @Override
    public String getUrl() {
        return useIcCloud ? null : ("https://" + cloudApId + (cloudPort > 1 ? ("-" + cloudPort) : "") + ".remotehub.example");
    }
}
