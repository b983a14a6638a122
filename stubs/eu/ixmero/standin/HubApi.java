package eu.ixmero.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in for the hub's REST API (not the real hub): the network settings of its wired
 * ({@code wan}) and Wi-Fi client ({@code wwan}) links, Wi-Fi scan, connect, disconnect and the
 * access-point password, kept in memory. The stand-in has no radio: the networks a scan finds are
 * the folder's hub.json {@code "networks"} (WifiItem objects; an optional {@code "key"} is the
 * password the network takes). Every reply is {@code {success, error, result}}.
 */
final class HubApi {
    private final JsonObject wan = new JsonObject();
    private final JsonObject wwan = new JsonObject();
    private final JsonArray networks = new JsonArray();
    private String apPassword;

    HubApi(JsonElement seed) {
        wan.addProperty("proto", "dhcp");
        wan.addProperty("ipaddr", "127.0.0.1");
        wan.addProperty("netmask", 8);
        wan.addProperty("gateway", "127.0.0.1");
        wan.add("dns", new JsonArray());
        wan.addProperty("up", true);
        wan.addProperty("enabled", true);
        wwan.addProperty("proto", "dhcp");
        wwan.addProperty("up", false);
        wwan.addProperty("enabled", true);
        wwan.addProperty("power", true);
        if (seed != null && seed.getAsJsonObject().has("networks")) {
            networks.addAll(seed.getAsJsonObject().getAsJsonArray("networks"));
        }
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod().toUpperCase(Locale.US);
        String[] p = path.split("/");
        if (path.equals("/")) {
            StandIn.send(ex, 200, "text/html", "<html><head><title>Ixmero Hub</title></head><body>Stand-in hub</body></html>");
        } else if (p.length == 5 && p[2].equals("network") && (p[3].equals("wan") || p[3].equals("wwan"))) {
            JsonObject net = p[3].equals("wan") ? wan : wwan;
            if (p[4].equals("status") && method.equals("GET")) {
                reply(ex, null, net);
            } else if (p[4].equals("dhcp") && method.equals("GET")) {
                net.addProperty("proto", "dhcp");
                net.addProperty("ipaddr", "127.0.0.1");
                net.addProperty("netmask", 8);
                net.addProperty("gateway", "127.0.0.1");
                reply(ex, null, null);
            } else if (p[4].equals("static") && method.equals("POST")) {
                JsonObject b = StandIn.GSON.fromJson(StandIn.body(ex), JsonObject.class);
                Integer prefix = b == null ? null : prefix(string(b, "netmask"));
                if (b == null || !ipv4(string(b, "ipaddr")) || prefix == null || !ipv4(string(b, "gateway"))) {
                    reply(ex, "Invalid static IP parameters", null);
                    return;
                }
                JsonArray dns = new JsonArray();
                for (String d : String.valueOf(string(b, "dns")).trim().split("\\s+")) {
                    if (ipv4(d)) dns.add(d);
                    else if (!d.isEmpty() && !d.equals("null")) {
                        reply(ex, "Invalid DNS server " + d, null);
                        return;
                    }
                }
                net.addProperty("proto", "static");
                net.addProperty("ipaddr", string(b, "ipaddr"));
                net.addProperty("netmask", prefix);
                net.addProperty("gateway", string(b, "gateway"));
                net.add("dns", dns);
                reply(ex, null, null);
            } else {
                reply404(ex);
            }
        } else if (path.equals("/api/wifi/scan") && method.equals("GET")) {
            JsonArray result = new JsonArray();
            for (JsonElement n : networks) {
                JsonObject item = n.getAsJsonObject().deepCopy();
                item.remove("key");
                result.add(item);
            }
            reply(ex, null, result);
        } else if (path.equals("/api/wifi/client/connect") && method.equals("POST")) {
            JsonObject b = StandIn.GSON.fromJson(StandIn.body(ex), JsonObject.class);
            JsonObject found = null;
            for (JsonElement n : networks) {
                if (b != null && n.getAsJsonObject().get("ssid").getAsString().equals(string(b, "ssid"))) found = n.getAsJsonObject();
            }
            if (found == null) {
                reply(ex, "Network not found", null);
            } else if (found.has("key") && !found.get("key").getAsString().equals(string(b, "password"))) {
                reply(ex, "Wrong password", null);
            } else {
                wwan.addProperty("ssid", found.get("ssid").getAsString());
                wwan.addProperty("up", true);
                if (found.has("signal")) wwan.add("signal", found.get("signal"));
                if (found.has("quality")) wwan.add("quality", found.get("quality"));
                if (found.has("quality_max")) wwan.add("quality_max", found.get("quality_max"));
                reply(ex, null, null);
            }
        } else if (path.equals("/api/wifi/client/disconnect") && method.equals("GET")) {
            wwan.remove("ssid");
            wwan.remove("signal");
            wwan.remove("quality");
            wwan.addProperty("up", false);
            reply(ex, null, null);
        } else if (path.equals("/api/wifi/password") && method.equals("POST")) {
            JsonObject b = StandIn.GSON.fromJson(StandIn.body(ex), JsonObject.class);
            String password = b == null ? null : string(b, "password");
            if (password == null || password.length() < 8 || password.length() > 63) {
                reply(ex, "The password must have 8 to 63 characters", null);
            } else {
                apPassword = password;
                reply(ex, null, null);
            }
        } else {
            reply404(ex);
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static boolean ipv4(String s) {
        if (s == null || !s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) return false;
        for (String part : s.split("\\.")) {
            if (Integer.parseInt(part) > 255) return false;
        }
        return true;
    }

    /** "255.255.255.0" or "24" -> 24; null when it is no netmask. */
    private static Integer prefix(String mask) {
        if (mask == null) return null;
        if (mask.matches("\\d{1,2}")) return Integer.parseInt(mask) <= 32 ? Integer.parseInt(mask) : null;
        if (!ipv4(mask)) return null;
        long bits = 0;
        for (String part : mask.split("\\.")) bits = bits << 8 | Integer.parseInt(part);
        int prefix = Long.bitCount(bits);
        return bits == ((0xffffffffL << (32 - prefix)) & 0xffffffffL) ? prefix : null;
    }

    private static void reply(HttpExchange ex, String error, JsonElement result) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("success", error == null);
        if (error != null) r.addProperty("error", error);
        if (result != null) r.add("result", result);
        StandIn.send(ex, 200, r);
    }

    private static void reply404(HttpExchange ex) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("error", "Not found");
        StandIn.send(ex, 404, r);
    }
}
