/*
 * Builds and parses brand links. Config links use the host from R.string.brand_config_links_host,
 * hub id links use brand_hub_id_links_host, and deep links use brand_deep_links_host followed by
 * "/otsapp". The parse methods strip the scheme, remove the host prefix and validate what is left
 * through DeviceIds, returning null when it does not match. openConfigLink builds a config link
 * and opens it.
 */
package eu.ixmero.app.android.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import eu.ixmero.app.R;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

public final class DeepLinkUtils {

    /**
     * Mutable public static; nothing in this class reads it.
     */
    public static String viewFromNotificationAction = "eu.ixmero.app.viewFromNotification";

    /**
     * Opens a browser with a link for a particular config.
     */
    public static boolean openConfigLink(Context context, String loginInfoCloudId) {
        return openUrl(context, buildConfigLink(context, loginInfoCloudId));
    }

    public static String buildConfigLink(Context context, String loginInfoCloudId) {
        return "https://" + context.getResources().getString(R.string.brand_config_links_host) + "/id/"
                + DeviceIds.toCloudId(loginInfoCloudId);
    }

    public static String parseConfigId(Context context, String url) {
        if (url == null) {
            return null;
        }
        url = url.replace("https://", "");
        url = url.replace("http://", "");
        final String configIdPrefix = context.getResources().getString(R.string.brand_config_links_host) + "/id/";
        // replace removes every occurrence of the prefix, not only a leading one. A URL for a
        // different host keeps its host, so it normally fails the isCloudId check.
        final String configIdCandidate = url.replace(configIdPrefix, "");
        if (DeviceIds.isCloudId(configIdCandidate)) {
            return configIdCandidate;
        } else {
            return null;
        }
    }

    public static String parseHubIdLink(Context context, String url) {
        if (url == null) {
            return null;
        }
        url = url.replace("https://", "");
        url = url.replace("http://", "");
        final String configIdPrefix = context.getResources().getString(R.string.brand_hub_id_links_host) + "/id/";
        url = url.replace(configIdPrefix, "");
        // The same strip-and-validate steps as parseConfigId, with the hub host and a
        // host-or-resource-id check.
        if (DeviceIds.isHostOrResourceId(url)) {
            return url;
        } else {
            return null;
        }
    }

    /**
     * @return the part of the URL after the deep link prefix, or null when the URL is not a deep link.
     */
    public static String parseDeepLinkPath(Context context, String url) {
        if (url == null) {
            return null;
        }
        // The host and "/otsapp" only have to appear somewhere in the URL, not at its start.
        if (!url.contains((context.getResources().getString(R.string.brand_deep_links_host) + "/otsapp"))) {
            return null;
        }
        url = url.replace("https://", "");
        url = url.replace("http://", "");
        url = url.replace(context.getResources().getString(R.string.brand_deep_links_host) + "/otsapp", "");
        return url;
    }

    private static boolean openUrl(Context context, String configLink) {
        try {
            // Any exception from startActivity, such as no activity able to view the URI, is
            // logged and reported as false.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(configLink)));
            return true;
        } catch (Exception e) {
            AppLog.warn("Cannot open URL " + configLink, e);
            return false;
        }
    }
}
