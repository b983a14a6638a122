/*
 * Sends batched JSON API reads to a Climatix controller by writing a raw HTTP GET request over the
 * FT12 serial link and parsing the raw reply itself, so it creates no OkHttp client. executeBatch
 * joins a batch's actions into one jsongen.html query, exchanges it through ft12, splits the reply
 * into header and body, and returns either the parsed JSON or one of the inherited status objects.
 * deliverResults gives every action either one shared error result or its own value looked up by
 * id. initialize must run first, because it loads the credentials used in the request header.
 */
package eu.ixmero.controller.action.cloud;

import com.google.gson.JsonObject;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.Ft12Serial;
import eu.ixmero.controller.action.JsonErrorCode;
import eu.ixmero.member.action.Action;
import eu.ixmero.member.action.EmptyAction;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.util.AppLog;

import java.net.URLEncoder;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

/**
 * Controller implementation that talks to a Climatix controller via its JSON API, sending
 * the HTTP requests over an FT12 serial link.
 */
public final class CloudGateway extends BaseCloudController
{

    CloudGateway(ClimatixJSONControllerInfo info)
    {
        super(info);
        ft12 = Ft12Serial.getInstance(0);
        QUERY_ID_CAPACITY = 10;
    }

    @Override
    protected final OkHttpClient createHttpClient() {
        // Returns no client, because requests go through ft12.exchange instead of HTTP networking.
        return null;
    }

    @Override
    protected final OkHttpClient createTrendsHttpClient() {
        return null;
    }

    @Override
    protected final JsonObject executeBatch(List<Action> list) {
        try
        {
            // A batch whose only action is an EmptyAction, as GenericController.createDummyAction
            // produces, is answered at once without using the serial link.
            if ((list.size() == 1) && ((list.get(0) instanceof EmptyAction)))
            {
                return cancelledObject;
            }

            StringBuilder sb = new StringBuilder();
            // The first action's function name starts the query, and each non-null query is
            // URL-encoded and appended after '&'; for example, function f with queries "a=b" and
            // null gives "f&a%3Db".
            sb.append(list.get(0).getFunctionName());

            for (Action a : list)
            {
                if (a.getQuery() != null)
                {
                    sb.append("&");
                    sb.append(URLEncoder.encode(a.getQuery(), "UTF-8"));
                }
            }

            String query = sb.toString();

            String pin = super.getClimatixControllerInfo().pin;
            // The request is written as literal HTTP/1.1 text ending in a blank line, with a Basic
            // Authorization header built from the username and password that initialize loaded.
            String url = String.format("GET /jsongen.html?%s&PIN=%s&LNG=-1&US=1 HTTP/1.1\r\nAuthorization: %s\r\n\r\n", new Object[] { query, pin, Credentials.basic(this.username, this.password) });

            String resp = ft12.exchange(url);
            // A null reply is logged as a timeout, unpauses the controller and returns
            // timeoutObject.
            if (resp == null)
            {
                AppLog.warn("FT12 communication timed out");
                setPaused(false);
                return timeoutObject;
            }

            // The first blank line separates the header from the body; split[1] is the body up to
            // any further blank line.
            String[] split = resp.split("\r\n\r\n");
            if (split.length < 2)
            {
                AppLog.warn("Response structure incorrect: " + resp);
                setPaused(false);
                return timeoutObject;
            }
            if (!split[0].startsWith("HTTP/1.1 200 OK"))
            {
                // 401 or 403 found anywhere in the status header text is reported as an
                // authorization failure; any other header that is not 200 OK counts as a timeout.
                if ((split[0].contains("401")) || (split[0].contains("403")))
                {
                    AppLog.warn("Controller authentication error, header:" + split[0]);
                    setPaused(false);
                    return unauthorizedObject;
                }
                AppLog.warn("Controller communication error, header:" + split[0]);
                setPaused(false);
                return timeoutObject;
            }

            String json = split[1];
            try
            {
                return GlobalContext.gson.fromJson(json, JsonObject.class);
            }
            catch (Exception ex)
            {
                AppLog.error("Generic JSON deserialization error: " + json, ex);
            }
            return deserializationErrorObject;
        }
        catch (Exception ex)
        {
            // A failure whose message contains "Canceled" returns cancelledObject without
            // unpausing; any other exception is logged and treated as a timeout.
            if ((ex.getMessage() != null) && (ex.getMessage().contains("Canceled")))
            {
                AppLog.warn("Controller communication canceled");
                return cancelledObject;
            }
            AppLog.warn("Controller communication failure: " + ex);
            setPaused(false);
        }
        return timeoutObject;
    }

    @Override
    protected final void deliverResults(List<Action> list, JsonObject jsonobject)
    {
        // The lowercase "error" key wins if both keys are present; its integer code becomes one
        // result shared by every action in the batch.
        if ((jsonobject.has("error")) || (jsonobject.has("Error")))
        {
            JsonErrorCode errorCode = jsonobject.has("error") ? JsonErrorCode.fromJsonCode(jsonobject.get("error").getAsInt()) : JsonErrorCode.fromJsonCode(jsonobject.get("Error").getAsInt());
            ActionResult errorResult = new ActionResult(errorCode);
            for (Action a : list)
            {
                a.deliverResult(errorResult);
            }
        }
        else
        {
            ResponseMapper responseMapping = ResponseMapper.parse(jsonobject);
            for (Action a : list)
            {
                a.deliverResult(new ActionResult(responseMapping.getValue(a.getId())));
            }
        }
    }


    private final Ft12Serial ft12;

    private String username;
    private String password;

    @Override
    public final void initialize()
    {
        this.username = super.getClimatixControllerInfo().username;
        // The password is read from storage by controller uid, not taken from the info object.
        this.password = GlobalContext.storage.getPassword(super.getClimatixControllerInfo().getUid());

        super.setAuthentication(Controller.AuthState.NOT_AUTHENTICATED);
    }

    @Override
    protected final int getMaxTimeouts()
    {
        return 1;
    }

}
