/*
 * Device and network queries. Device type is detected by substring matches on android.os.Build
 * fields. The device's local IPv4 addresses are collected from the WiFi manager and from every
 * network interface. The SDK level check here is also used by DisplayUtils and FontUtils.
 */
package eu.ixmero.app.android.support;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.collections4.EnumerationUtils;

import eu.ixmero.util.AppLog;

public final class DeviceNetworkUtils {

    /**
     * The device checks are case-sensitive substring matches, so they also match longer values
     * that contain the text.
     */
    public static boolean isVsEmulator() {
        return Build.MANUFACTURER.contains("VS Emulator");
    }

    public static boolean isChromium() {
        return Build.MANUFACTURER.contains("chromium");
    }

    public static boolean isSamkoonOrAm335() {
        return Build.HOST.contains("samkoon")
                || Build.HARDWARE.contains("am335xevm");
    }

    public static boolean isRk3288() {
        return Build.DEVICE.contains("rk3288");
    }

    private static String getWifiIpAddress(Context context) {
        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            final int ipAddress = wifiInfo.getIpAddress();
            // WifiInfo reports 0 when there is no WiFi address.
            if (ipAddress == 0) {
                return null;
            }
            return String.format(Locale.US, "%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
        } catch (Exception e) {
            AppLog.warn("Cannot detect WiFi IP address", e);
            return null;
        }
    }

    public static Set<String> getLocalIpAddresses(Context context) {
        // Keeps insertion order with the WiFi address first, and drops the copy of that address
        // found again on its interface.
        final Set<String> result = new LinkedHashSet<>();
        final String wifiIpAddress = getWifiIpAddress(context);
        if (wifiIpAddress != null) {
            result.add(wifiIpAddress);
        }
        try {
            for (final NetworkInterface inetInterface : EnumerationUtils.toList(NetworkInterface.getNetworkInterfaces())) {
                for (final InetAddress address : EnumerationUtils.toList(inetInterface.getInetAddresses())) {
                    // Only site-local IPv4 addresses are kept: 10/8, 172.16/12 and 192.168/16.
                    // Loopback, public and IPv6 addresses are skipped.
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        result.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // A failure during enumeration keeps the addresses already collected.
            AppLog.warn("Could not detect IP addresses", e);
        }
        return result;
    }

    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
