/*
 * Sends batched JSON API reads to a Climatix controller over plain HTTP on the local network with
 * OkHttp, using the host, port, username and password that initialize loads, so initialize must
 * run before executeBatch or getUrl. executeBatch builds one jsongen.html GET for the whole batch,
 * maps HTTP status codes and exceptions to the inherited status objects, and otherwise returns the
 * parsed JSON body. deliverResults spreads that object over the batch's actions by id, or gives
 * all of them one error result.
 */
package eu.ixmero.controller.action.cloud;

import com.google.gson.JsonObject;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.controller.action.JsonErrorCode;
import eu.ixmero.member.action.Action;
import eu.ixmero.member.action.EmptyAction;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Utf8Decoder;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Controller implementation that talks directly with a Climatix controller at the local network
 * via its JSON API.
 */
public final class DirectConnection extends BaseCloudController
{
    DirectConnection(ClimatixJSONControllerInfo info)
    {
        super(info);
    }

    @Override
    protected final OkHttpClient createHttpClient()
    {
        return Http.createClient(false, true, true, false, false, 5000, 10000);
    }

    @Override
    protected final JsonObject executeBatch(List<Action> list)
    {
        try
        {
            // A batch that holds only an EmptyAction is answered with cancelledObject and sends no
            // request.
            if (list.size() == 1 && list.get(0) instanceof EmptyAction)
            {
                return cancelledObject;
            }

            StringBuilder sb = new StringBuilder();

            // Queries are taken already encoded, unlike in CloudGateway, which encodes them
            // itself; for example, function f with encoded queries a%3Db and null gives f&a%3Db.
            sb.append(list.get(0).getFunctionName());

            for (Action a : list)
            {
                if (a.getEncodedQuery() != null)
                {
                    sb.append("&");
                    sb.append(a.getEncodedQuery());
                }
            }

            String query = sb.toString();

            String pin = super.getClimatixControllerInfo().pin;
            String url = String.format("http://%s:%s/jsongen.html?%s&PIN=%s&LNG=-1&US=1", host, port, query, pin);

            String credentials = Credentials.basic(username, password);

            // The call is tagged with this instance's hash code, so the client can pick out the
            // calls made by this controller by their tag.
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .header("Authorization", credentials)
                    .tag(this.hashCode())
                    .build();

            String json;
            // Always close the response
            try (Response response = httpClient.newCall(request).execute())
            {
                // Both 401 and 403 count as authentication failures; unlike other HTTP errors,
                // they pause the controller and return unauthorizedObject.
                boolean unauthorized = Arrays.asList(HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN).contains(response.code());

                if (unauthorized)
                {
                    AppLog.warn("Controller authentication error: " + response.code() + ": " + response.message());
                    setPaused(true);
                    return unauthorizedObject;
                }
                if (response.code() != HttpURLConnection.HTTP_OK)
                {
                    AppLog.warn("Controller HTTP error: " + response.code() + ": " + response.message());
                    setPaused(false);
                    return timeoutObject;
                }
                // The body is read inside the try-with-resources block, because it can no longer
                // be read once the response is closed.
                json = Utf8Decoder.decodeSafe(response.body().bytes());
            }

            try
            {
                return GlobalContext.gson.fromJson(json, JsonObject.class);
            }
            catch (Exception ex)
            {
                AppLog.error("Generic JSON deserialization error: " + json, ex);
                return deserializationErrorObject;
            }
        }
        catch (Exception ex)
        {
            // OkHttp reports a cancelled call with a "Canceled" message; that case returns
            // cancelledObject without pausing, while any other failure pauses the controller and
            // returns a timeout.
            if (ex.getMessage() != null && ex.getMessage().contains("Canceled"))
            {
                AppLog.warn("Controller communication canceled");
                return cancelledObject;
            }

            AppLog.warn("Controller communication failure: " + ex);
            setPaused(true);
            return timeoutObject;
        }
    }

    @Override
    protected final void deliverResults(List<Action> actions, JsonObject resultObj)
    {
        if (resultObj.has("error") || resultObj.has("Error"))
        {
            // "error" is checked before "Error", and its integer code becomes one result shared by
            // every action.
            final JsonErrorCode errorCode = resultObj.has("error") ? JsonErrorCode.fromJsonCode(resultObj.get("error").getAsInt()) : JsonErrorCode.fromJsonCode(resultObj.get("Error").getAsInt());
            final ActionResult errorResult = new ActionResult(errorCode);
            for (Action action : actions)
            {
                action.deliverResult(errorResult);
            }
        }
        else
        {
	    ResponseMapper responseMapping = ResponseMapper.parse(resultObj);

	    // Each action receives the value that ResponseMapper found under that action's own id.
	    for (Action a : actions)
	    {
		a.deliverResult(new ActionResult(responseMapping.getValue(a.getId())));
	    }
        }
    }

    private String host;
    private Long port;
    private String username;
    private String password;

    @Override
    public final void initialize()
    {
        host = GlobalContext.storage.getHost(super.getClimatixControllerInfo().getUid());
        port = GlobalContext.storage.getPort(super.getClimatixControllerInfo().getUid());
        username = super.getClimatixControllerInfo().username;
        password = GlobalContext.storage.getPassword(super.getClimatixControllerInfo().getUid());

        super.setAuthentication(AuthState.NOT_AUTHENTICATED);
    }

    @Override
    public final String getUrl()
    {
        return "http://" + host + (port != 80 ? ":" + port : "");
    }
}
