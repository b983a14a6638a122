/*
 * Data holders for a hub's network interface. Info identifies a hub with value equality, Response
 * subclasses carry a success flag and error text plus a typed result, and NetworkStatus and
 * WifiItem hold status and scan entries that can derive a signal level. The request body classes
 * carry parameters for static IP setup, Wi-Fi connection and password changes.
 */
package eu.ixmero.hub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Hub {

    public static class Info {
        public String id;
        public String name;
        public String address;
        public int port;

        public Info(final String name, final String address, final int port) {
            this(null, name, address, port);
        }

        /**
         * The id argument is not assigned; id is set to null here.
         */
        private Info(final String id, final String name, final String address, final int port) {

            this.id = null;
            this.name = name;
            this.address = address;
            this.port = port;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final Info eo = (Info) obj;

            // Equal only when id, name, address and port all match; hashCode uses the same four
            // fields so the two stay consistent.
            return new EqualsBuilder()
                    .append(id, eo.id)
                    .append(name, eo.name)
                    .append(address, eo.address)
                    .append(port, eo.port)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder()
                    .append(id)
                    .append(name)
                    .append(address)
                    .append(port)
                    .toHashCode();
        }
    }

    public static class Response {
        public boolean success;
        public String error;
    }

    public static class NetworkStatusResponse extends Response {
        public NetworkStatus result;
    }

    public static class WifiScanResponse extends Response {
        public List<WifiItem> result;
    }

    public static class NetworkStatus {
        public List<String> dns;
        public String ssid;
        public String ipaddr;
        public String gateway;
        public String proto;
        public Integer netmask;

        public Boolean up;
        public Boolean power;
        public Boolean enabled;

        public Integer signal;
        public Integer quality;
        public Integer quality_max;

        /**
         * A reported signal wins; otherwise it is derived as quality minus 110, e.g. quality 70
         * gives -40. quality_max must be non-null but is not used in the value.
         */
        public final Integer getSignal() {
            if (signal != null)
                return signal;

            if (quality != null && quality_max != null) {
                final int signal = quality - 110;

                return signal;
            }

            return null;
        }
    }

    public static class WifiItem {
        public String ssid;
        public String bssid;
        public Integer channel;
        public Integer quality;
        public Integer quality_max;
        public Integer signal;

        public Encryption encryption;

        /**
         * Non-static inner class, so each instance belongs to an enclosing WifiItem.
         */
        public class Encryption {
            public boolean enabled;
            public List<Integer> wpa;
            public List<String> authentication;
            public List<String> ciphers;

            /**
             * Example: enabled with wpa [1, 2], authentication ["psk"] and ciphers ["ccmp"] gives
             * "WPA1/2, PSK, CCMP"; disabled gives "none".
             */
            public final String getSummary() {
                if (!enabled)
                    return "none";

                final List<String> intStrings = new ArrayList<>();
                for (final Integer i : wpa)
                    intStrings.add(String.valueOf(i));

                return "WPA" + StringUtils.join(intStrings, "/") + ", " + StringUtils.join(authentication, "/").toUpperCase(Locale.US) + ", " + StringUtils.join(ciphers, "/").toUpperCase(Locale.US);
            }
        }

        /**
         * Same derivation as NetworkStatus.getSignal: quality 55 with quality_max set gives -55.
         */
        public final Integer getSignal() {
            if (signal != null)
                return signal;

            if (quality != null && quality_max != null) {
                final int signal = quality - 110;

                return signal;
            }

            return null;
        }
    }

    public static class StaticIpParamsRequestBody {
        String ipaddr;
        String netmask;
        String gateway;
        String dns;

        public StaticIpParamsRequestBody(String ipaddr, String netmask, String gateway, String dns) {
            this.ipaddr = ipaddr;
            this.netmask = netmask;
            this.gateway = gateway;
            this.dns = dns;
        }
    }

    public static class WifiConnectRequestBody {
        String ssid;
        String encryption;
        String password;


        public WifiConnectRequestBody(String ssid, WifiItem.Encryption encryption, String password) {
            this.ssid = ssid;
            // Disabled encryption maps to "none"; enabled maps to "psk2" when the WPA versions
            // include 2, otherwise "psk".
            this.encryption = encryption.enabled ?  "psk" + (encryption.wpa.contains(2) ? "2" : "") : "none";
            this.password = password;
        }
    }

    public static class WifiSetPasswordRequestBody {
        String password;

        public WifiSetPasswordRequestBody(String password) {
            this.password = password;
        }
    }
}
