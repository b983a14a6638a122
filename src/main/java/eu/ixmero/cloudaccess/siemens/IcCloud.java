/*
 * Talks to a remote HTTP JSON API through one shared OkHttp client: login exchanges a user name
 * and password for a session ID, and getAccessCode uses that session to list the account's sites
 * and pull a UUID out of the matching site's URI. Codes it finds are cached per site ID for ten
 * minutes, and when no code is found the caller's legacy access code is returned instead. Each
 * remote call reports its outcome as an IcStatus carrying a success flag, a message and the parsed
 * response.
 */
package eu.ixmero.cloudaccess.siemens;

import com.google.gson.JsonParseException;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.map.PassiveExpiringMap;

public class IcCloud {

    private static OkHttpClient client;
    /**
     * Builds the client on first use; the class lock makes concurrent first callers share one
     * instance.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = Http.createClient(false, true, false, false, true, 10000, Http.DATA_TIMEOUT_MILLIS);
        }
        return client;
    }

    /**
     * Both values are URL-encoded before they go into the query string. On success the status
     * message is the session ID; on failure it holds the error text, and the result is whatever
     * had been parsed before the failure, possibly null.
     */
    public static IcStatus<IcResponse.LoginResponse> login(final String username, final String password) {
        IcResponse.LoginResponse result = null;
        String sessionId;
        try (Response response = getClient().newCall(new Request.Builder().url(
                "https://www.climatixic.com/api/auth/login.json?user={USERNAME}&pwd={PASSWORD}"
                        .replace("{USERNAME}", URLEncoder.encode(username, "UTF-8"))
                        .replace("{PASSWORD}", URLEncoder.encode(password, "UTF-8"))
        ).build()).execute()) {
            if(!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            String body = response.body().string();
            result = GlobalContext.gson.fromJson(body, IcResponse.LoginResponse.class);

            if(result.result.success == null || !result.result.success) {
                throw new IOException(body);
            }
            if(result.sessionId == null || result.sessionId.isEmpty()) {
                throw new IOException("No session id");
            }

            sessionId = result.sessionId;
        } catch (Exception e) {
            AppLog.warn("IC login failed", e);
            return new IcStatus<>(false, "IC login failed: " + e.getMessage(), result);
        }
        // The session ID is written to the log only in verbose mode.
        AppLog.info("Login OK, session ID " + (GlobalContext.verbose ? sessionId : "(redacted)"));
        return new IcStatus<>(true, sessionId, result);
    }

    // siteId -> access code (for a specific site)
    private static Map<String, String> siteIdToAccessCode = new PassiveExpiringMap<>(10, TimeUnit.MINUTES);

    /**
     * Returns null without a session or without any identifier. A site ID missing from the cache
     * triggers a site list call; failed lookups are not cached, so the next call tries again.
     * Being synchronized, a second caller for the same site waits and then finds the cached entry.
     */
    public static synchronized String getAccessCode(final String sessionId, final String legacyAccessCode, final String siteId) {
        if(sessionId == null || (siteId == null && legacyAccessCode == null)) {
            return null;
        }

        String id = null;

        if(siteId != null && !siteId.isEmpty() && !siteIdToAccessCode.containsKey(siteId)) {
            final IcStatus<IcResponse.ListSitesResponse> status = listSites(sessionId);
            if(status.success) {
                // The access code is the UUID contained in the site's URI
                final IcResponse.Site site = IterableUtils.find(status.result.sites, v -> Objects.equals(siteId, v.siteId));
                if(site != null && site.uri != null) {
                    // find() takes the first 8-4-4-4-12 hex group anywhere in the URI, so
                    // surrounding path text is ignored; with no such group id stays null.
                    final Matcher m = Pattern.compile("\\p{XDigit}{8}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{12}").matcher(site.uri);
                    if(m.find()) {
                        id = m.group(0);
                    }
                }
            } else {
                AppLog.warn("Could not convert site ID " + siteId + " to access code: " + status.message);
            }

            if(id != null) {
                siteIdToAccessCode.put(siteId, id);
            }
        }

        // Return from map or legacy acces code
        return siteIdToAccessCode.get(siteId) != null ? siteIdToAccessCode.get(siteId) : legacyAccessCode;
    }

    /**
     * An empty or missing site list counts as a failure, so a successful status always carries at
     * least one site.
     */
    private static IcStatus<IcResponse.ListSitesResponse> listSites(final String sessionId) {
        IcResponse.ListSitesResponse result = null;
        try (Response response = getClient().newCall(new Request.Builder().url(
                "https://www.climatixic.com/api/site/list.json?SessionId={SESSION_ID}"
                        .replace("{SESSION_ID}", sessionId)
        ).build()).execute()) {
            if(!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            String body;
            //noinspection ConstantConditions
            body = response.body().string();
            try {
                result = GlobalContext.gson.fromJson(body, IcResponse.ListSitesResponse.class);
            } catch (JsonParseException jsonParseException) {
                throw new IOException(body);
            }

            if(result.result.success == null || !result.result.success) {
                throw new IOException(body);
            }
            if(result.sites == null || result.sites.isEmpty()) {
                throw new IOException("No sites for this account");
            }
        } catch (Exception e) {
            AppLog.warn("IC list sites failed", e);
            return new IcStatus<>(false, "IC list sites failed: " + e.getMessage(), result);
        }
        AppLog.info("IC list sites OK");
        return new IcStatus<>(result);
    }

}
