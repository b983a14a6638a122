package eu.ixmero.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the clouds the app talks to (not the real services), told apart by path on one
 * loopback port:
 * <ul>
 * <li>product cloud API: activation (always refused), config, resources, weather, version, logs,
 * feedback, backups, and the Modbus access point's data ({@code /2/data/...}, with a streamed
 * {@code /changes});</li>
 * <li>remote hub: {@code /2/ap/<ap>/<port>/JSON.HTML|jsongen.html}, passed to the controller;</li>
 * <li>OTS: {@code /app/login} (session cookie), {@code /app/getconfig}, and the account pages
 * {@code /RegistrationPage} and {@code /PWDforgotten/};</li>
 * <li>Siemens IC cloud: {@code /api/auth/login.json}, {@code /api/site/list.json},
 * {@code /Site/RemoteWeb/<code>/web/JSON.HTML|JSONGen.HTML}.</li>
 * </ul>
 * Configs and resources come from the folder (configs/, resources/), accounts from ots.json and
 * ic.json, access points' MACs from accesspoints.json; uploads are written to the folder's uploads/
 * and served back.
 */
final class CloudApi {
    private final StandIn standIn;
    private final File folder;
    private final Map<String, String> icSessions = new ConcurrentHashMap<>();   // session -> user
    private final Set<String> otsSessions = ConcurrentHashMap.newKeySet();
    private JsonObject otsUsers;
    private final Map<String, Map<String, BigDecimal>> registers = new ConcurrentHashMap<>();
    private final List<BlockingQueue<JsonObject>> listeners = new CopyOnWriteArrayList<>();

    CloudApi(StandIn standIn) {
        this.standIn = standIn;
        this.folder = standIn.folder;
    }

    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.US);
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = StandIn.form(ex.getRequestURI().getRawQuery());
        String[] p = path.split("/");   // p[0] is empty
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        ex.getResponseHeaders().set("X-Ixmero-Server", "standin.service.example");

        if (p.length == 6 && p[1].equals("2") && p[2].equals("ap") && (p[5].equalsIgnoreCase("JSON.HTML") || p[5].equalsIgnoreCase("jsongen.html"))) {
            // remote hub: the controller behind access point p[3], port p[4]
            ControllerModel.Reply r = standIn.controller.handle(p[5], ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Authorization"), false);
            StandIn.send(ex, r.status, r.body);
        } else if (p.length >= 3 && p[1].equals("2")) {
            api(ex, method, p, query, token);
        } else if (path.equals("/app/login")) {
            otsLogin(ex);
        } else if (path.equals("/app/getconfig")) {
            otsGetConfig(ex, query);
        } else if (path.equals("/RegistrationPage") || path.equals("/PWDforgotten/")) {
            otsPage(ex, method, path.equals("/RegistrationPage"));
        } else if (path.equals("/api/auth/login.json")) {
            icLogin(ex, query);
        } else if (path.equals("/api/site/list.json")) {
            String user = icSessions.get(String.valueOf(query.get("SessionId")));
            if (user == null) {
                StandIn.send(ex, 401, icResult(false, "Invalid session"));
                return;
            }
            JsonObject r = icResult(true, null);
            r.add("Sites", sites(user));
            StandIn.send(ex, 200, r);
        } else if (p.length == 6 && p[1].equals("Site") && p[2].equals("RemoteWeb") && p[4].equals("web")
                && (p[5].equalsIgnoreCase("JSON.HTML") || p[5].equalsIgnoreCase("JSONGen.HTML"))) {
            String user = icSessions.get(String.valueOf(query.get("SessionId")));
            boolean known = false;
            if (user != null) {
                for (JsonElement site : sites(user)) {
                    known |= site.getAsJsonObject().get("Uri").getAsString().contains(p[3]);
                }
            }
            if (!known) {
                StandIn.send(ex, 401, icResult(false, "Invalid session or site"));
                return;
            }
            ControllerModel.Reply r = standIn.controller.handle(p[5], ex.getRequestURI().getRawQuery(), null, true);
            StandIn.send(ex, r.status, r.body);
        } else if (p.length == 3 && p[1].equals("files")) {
            File f = new File(new File(folder, "files"), StandIn.decode(p[2]));
            if (f.isFile()) {
                StandIn.send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                StandIn.send(ex, 404, StandIn.status(false, "Not found").toString());
            }
        } else {
            StandIn.send(ex, 404, StandIn.status(false, "Not found"));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Product cloud API (/2/...)

    private void api(HttpExchange ex, String method, String[] p, Map<String, String> query, String token) throws IOException {
        String what = p[2];
        String arg = p.length > 3 ? StandIn.decode(p[3]) : null;
        if (what.equals("activation") && method.equals("PUT")) {
            StandIn.body(ex);
            JsonObject r = StandIn.status(false, "Activation is refused by the stand-in server");
            r.addProperty("result", "FAILED_OTHER");
            r.addProperty("type", "APP");
            StandIn.send(ex, 200, r);
        } else if (what.equals("config") && arg != null && method.equals("GET")) {
            config(ex, raw(arg), !"false".equals(query.get("data")));
        } else if (what.equals("resource") && method.equals("GET")) {
            resource(ex, token, arg, query);
        } else if (what.equals("weather") && method.equals("GET")) {
            String location = arg == null ? "" : arg;
            JsonElement w = token == null ? null : StandIn.readJson(new File(new File(folder, "weather"), safe(location) + ".json"));
            if (w == null) {
                StandIn.send(ex, 200, StandIn.status(false, token == null ? "No token" : "No weather for " + location));
                return;
            }
            JsonObject r = w.getAsJsonObject().deepCopy();
            r.addProperty("success", true);
            r.addProperty("location", location);
            StandIn.send(ex, 200, r);
        } else if (what.equals("version") && p.length >= 7 && method.equals("GET")) {
            version(ex, p[3] + "/" + p[4] + "/" + p[5]);
        } else if (what.equals("logs") && arg != null) {
            File f = new File(new File(folder, "uploads/logs"), safe(arg) + ".json");
            stored(ex, method, f, "logs", method.equals("POST") ? StandIn.GSON.fromJson(StandIn.body(ex), JsonArray.class) : null);
        } else if (what.equals("feedback")) {
            File f = new File(folder, "uploads/feedback.json");
            JsonArray add = null;
            if (method.equals("POST")) {
                JsonObject entry = StandIn.GSON.toJsonTree(StandIn.form(StandIn.body(ex))).getAsJsonObject();
                entry.addProperty("token", token);
                entry.addProperty("time", System.currentTimeMillis());
                add = new JsonArray();
                add.add(entry);
            }
            stored(ex, method, f, "feedback", add);
        } else if (what.equals("backup") && method.equals("PUT")) {
            Map<String, String> form = StandIn.form(StandIn.body(ex));
            if (token == null || form.get("data") == null) {
                StandIn.send(ex, 200, StandIn.status(false, "Invalid argument"));
                return;
            }
            String hex = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            JsonObject r = StandIn.status(true, null);
            r.addProperty("id", "B-" + hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8, 12));
            r.add("configs", StandIn.GSON.fromJson(form.get("data"), JsonArray.class));
            r.addProperty("date", System.currentTimeMillis());
            StandIn.writeJson(new File(new File(folder, "uploads/backups"), r.get("id").getAsString() + ".json"), r);
            StandIn.send(ex, 200, r);
        } else if (what.equals("backup") && arg != null && method.equals("GET")) {
            JsonElement b = StandIn.readJson(new File(new File(folder, "uploads/backups"), safe(arg.toUpperCase(Locale.US)) + ".json"));
            StandIn.send(ex, 200, b != null ? b.getAsJsonObject() : StandIn.status(false, "Backup not found"));
        } else if (what.equals("data") && p.length >= 6 && p[3].equals("write") && method.equals("POST")) {
            writeRegisters(ex, p[4] + "/" + p[5], StandIn.form(StandIn.body(ex)));
        } else if (what.equals("data") && p.length >= 5 && method.equals("GET")) {
            boolean changes = p[p.length - 1].equals("changes");
            int end = changes ? p.length - 1 : p.length;
            List<String> keys = new ArrayList<>();
            if (end > 5) {
                for (String k : StandIn.decode(p[5]).split(",")) keys.add(k);
            }
            if (changes) {
                streamChanges(ex, p[3] + "/" + p[4], keys);
            } else {
                JsonObject r = StandIn.status(true, null);
                r.add("data", readRegisters(p[3] + "/" + p[4], keys));
                r.addProperty("time", System.currentTimeMillis());
                StandIn.send(ex, 200, r);
            }
        } else {
            StandIn.send(ex, 404, StandIn.status(false, "Not found"));
        }
    }

    /** "C-AB12-CD34" or "ab12cd34" -> "ab12cd34". */
    private static String raw(String id) {
        String s = id.toUpperCase(Locale.US).startsWith("C-") ? id.substring(2).replace("-", "") : id;
        return s.toLowerCase(Locale.US).trim();
    }

    private static String cloudId(String raw) {
        StringBuilder s = new StringBuilder("C");
        String up = raw.toUpperCase(Locale.US);
        for (int i = 0; i + 4 <= up.length(); i += 4) s.append('-').append(up, i, i + 4);
        return s.toString();
    }

    private static String safe(String name) {
        return name.replace('/', '_').replace('\\', '_').replace("..", "_");
    }

    private File configFile(String raw) {
        File[] files = new File(folder, "configs").listFiles((d, n) -> n.endsWith(".json") && raw(n.substring(0, n.length() - 5)).equals(raw));
        return files == null || files.length == 0 ? null : files[0];
    }

    private JsonObject cloudConfig(String raw, boolean withData) throws IOException {
        File f = configFile(raw);
        if (f == null) return null;
        JsonObject c = new JsonObject();
        c.addProperty("id", cloudId(raw));
        if (withData) c.addProperty("data", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        c.addProperty("modified", f.lastModified());
        c.add("features", new JsonArray());
        return c;
    }

    private void config(HttpExchange ex, String raw, boolean withData) throws IOException {
        JsonObject c = cloudConfig(raw, withData);
        if (c == null) {
            StandIn.send(ex, 200, StandIn.status(false, "Config not found"));
            return;
        }
        JsonObject r = StandIn.status(true, null);
        r.addProperty("id", c.get("id").getAsString());
        r.add("cloudConfig", c);
        StandIn.send(ex, 200, r);
    }

    /** The resources of a config: every file under resources/<raw id>/. */
    private List<JsonObject> resources(String raw, boolean withData) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        File root = new File(new File(folder, "resources"), raw);
        collect(root, root, withData, list, raw);
        return list;
    }

    private void collect(File root, File dir, boolean withData, List<JsonObject> out, String raw) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collect(root, f, withData, out, raw);
                continue;
            }
            String rel = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
            JsonObject r = new JsonObject();
            int slash = rel.lastIndexOf('/');
            if (slash > 0) r.addProperty("path", rel.substring(0, slash));
            r.addProperty("name", dot < 0 ? name : name.substring(0, dot));
            r.addProperty("extension", ext);
            r.addProperty("id", UUID.nameUUIDFromBytes((raw + "/" + rel).getBytes(StandardCharsets.UTF_8)).toString());
            String type = ext.equals("svg") ? "ICON" : ext.equals("png") || ext.equals("jpg") ? "IMAGE" : ext.equals("pdf") ? "DOCUMENT"
                    : ext.equals("ihw") ? "WIZARD" : ext.equals("ihp") ? "PROJECT" : null;
            if (type != null) r.addProperty("type", type);
            r.addProperty("created", f.lastModified());
            r.addProperty("modified", f.lastModified());
            if (withData) {
                // The app's Serializer form: gzip, then base64.
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try (GZIPOutputStream z = new GZIPOutputStream(b)) {
                    z.write(Files.readAllBytes(f.toPath()));
                }
                r.addProperty("data", Base64.getEncoder().encodeToString(b.toByteArray()));
            }
            out.add(r);
        }
    }

    private void resource(HttpExchange ex, String token, String id, Map<String, String> query) throws IOException {
        if (token == null) {
            StandIn.send(ex, 200, StandIn.status(false, "No token"));
            return;
        }
        String raw = raw(token);
        boolean withData = !"false".equals(query.get("data"));
        if (id == null && !query.containsKey("name")) {
            JsonObject r = StandIn.status(true, null);
            r.add("resources", StandIn.GSON.toJsonTree(resources(raw, false)));
            StandIn.send(ex, 200, r);
            return;
        }
        String path = query.containsKey("path") ? query.get("path").replaceAll("^/+|/+$", "") : null;
        for (JsonObject r : resources(raw, withData)) {
            boolean match = id != null ? r.get("id").getAsString().equalsIgnoreCase(id)
                    : r.get("name").getAsString().equals(query.get("name")) && r.get("extension").getAsString().equals(query.get("extension"))
                    && String.valueOf(r.has("path") ? r.get("path").getAsString() : "").equals(path == null ? "" : path);
            if (match) {
                JsonObject s = StandIn.status(true, null);
                s.add("resource", r);
                StandIn.send(ex, 200, s);
                return;
            }
        }
        StandIn.send(ex, 200, StandIn.status(false, "Resource not found"));
    }

    private void version(HttpExchange ex, String product) throws IOException {
        JsonElement all = StandIn.readJson(new File(folder, "versions.json"));
        JsonObject stable = null, latest = null;
        if (all != null && all.getAsJsonObject().has(product)) {
            for (JsonElement e : all.getAsJsonObject().getAsJsonArray(product)) {
                JsonObject v = e.getAsJsonObject();
                if (latest == null || v.get("id").getAsInt() > latest.get("id").getAsInt()) latest = v;
                boolean beta = v.has("beta") && v.get("beta").getAsBoolean();
                if (!beta && (stable == null || v.get("id").getAsInt() > stable.get("id").getAsInt())) stable = v;
            }
        }
        JsonObject r = StandIn.status(true, null);
        r.add("stable", stable);
        r.add("latest", latest);
        StandIn.send(ex, 200, r);
    }

    /** Appends uploads to a file of the folder (POST) or serves that file back (GET). */
    private synchronized void stored(HttpExchange ex, String method, File f, String name, JsonArray add) throws IOException {
        JsonElement old = StandIn.readJson(f);
        JsonArray all = old != null ? old.getAsJsonArray() : new JsonArray();
        if (method.equals("POST")) {
            if (add == null || add.size() == 0) {
                StandIn.send(ex, 200, StandIn.status(false, "Invalid argument"));
                return;
            }
            all.addAll(add);
            StandIn.writeJson(f, all);
            StandIn.send(ex, 200, StandIn.status(true, "Stored " + add.size()));
        } else {
            JsonObject r = StandIn.status(true, null);
            r.add(name, all);
            StandIn.send(ex, 200, r);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Modbus access point data (registers of one access point and port, 0 until written, but for
    // the MAC of an access point that accesspoints.json names)

    /**
     * An access point of accesspoints.json ({"<ap id>": {"mac": ".."}}) serves its device's MAC
     * where the app's RegisterAllocator numbers it (special devices first): input registers 1-10,
     * two characters a register, high byte first.
     */
    private Map<String, BigDecimal> seed(String ap) {
        Map<String, BigDecimal> regs = new ConcurrentHashMap<>();
        JsonElement aps = StandIn.readJson(new File(folder, "accesspoints.json"));
        JsonElement device = aps != null ? aps.getAsJsonObject().get(ap.split("/")[0]) : null;
        String mac = device != null ? device.getAsJsonObject().get("mac").getAsString() + "\0" : "";
        for (int i = 0; i + 1 < mac.length(); i += 2) {
            regs.put("I" + (i / 2 + 1), BigDecimal.valueOf(mac.charAt(i) << 8 | mac.charAt(i + 1)));
        }
        return regs;
    }

    private JsonObject readRegisters(String ap, List<String> keys) {
        Map<String, BigDecimal> regs = registers.computeIfAbsent(ap, this::seed);
        JsonObject data = new JsonObject();
        for (String k : keys.isEmpty() ? new ArrayList<>(regs.keySet()) : keys) {
            data.add(k, new JsonPrimitive(regs.getOrDefault(k, BigDecimal.ZERO)));
        }
        return data;
    }

    private void writeRegisters(HttpExchange ex, String ap, Map<String, String> values) throws IOException {
        Map<String, BigDecimal> regs = registers.computeIfAbsent(ap, this::seed);
        JsonObject data = new JsonObject();
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                regs.put(e.getKey(), new BigDecimal(e.getValue().trim()));
                data.addProperty(e.getKey(), new BigDecimal(e.getValue().trim()));
            }
        } catch (NumberFormatException e) {
            StandIn.send(ex, 200, StandIn.status(false, "Not a number: " + e.getMessage()));
            return;
        }
        JsonObject change = new JsonObject();
        change.addProperty("time", System.currentTimeMillis());
        change.add("data", data);
        change.addProperty("ap", ap);
        for (BlockingQueue<JsonObject> q : listeners) q.offer(change);
        JsonObject r = StandIn.status(true, null);
        r.add("data", data);
        r.addProperty("time", change.get("time").getAsLong());
        StandIn.send(ex, 200, r);
    }

    /** A JSON array that grows by one {time, data} element per write, until the client leaves. */
    private void streamChanges(HttpExchange ex, String ap, List<String> keys) throws IOException {
        BlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
        listeners.add(queue);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write('[');
            out.flush();
            boolean first = true;
            while (true) {
                JsonObject change = queue.poll(15, TimeUnit.SECONDS);
                if (change == null) {
                    out.write(' ');   // keeps the connection checked
                    out.flush();
                    continue;
                }
                if (!ap.equals(change.get("ap").getAsString())) continue;
                JsonObject data = new JsonObject();
                for (Map.Entry<String, JsonElement> e : change.getAsJsonObject("data").entrySet()) {
                    if (keys.isEmpty() || keys.contains(e.getKey())) data.add(e.getKey(), e.getValue());
                }
                if (data.size() == 0) continue;
                JsonObject element = new JsonObject();
                element.add("time", change.get("time"));
                element.add("data", data);
                out.write(((first ? "" : ",") + element).getBytes(StandardCharsets.UTF_8));
                out.flush();
                first = false;
            }
        } catch (IOException | InterruptedException e) {
            // client gone
        } finally {
            listeners.remove(queue);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // OTS: ots.json {"users": {"<email>": {"password": "..", "plants": [{"configID", "siteID", "displayName"}]}}}

    private synchronized JsonObject otsUser(String email) {
        if (otsUsers == null) {
            JsonElement ots = StandIn.readJson(new File(folder, "ots.json"));
            otsUsers = ots != null && ots.getAsJsonObject().has("users") ? ots.getAsJsonObject().getAsJsonObject("users") : new JsonObject();
        }
        JsonElement u = email == null ? null : otsUsers.get(email);
        return u == null ? null : u.getAsJsonObject();
    }

    /** The account pages the app opens in its web view: registration adds an account (no plants). */
    private void otsPage(HttpExchange ex, String method, boolean register) throws IOException {
        String title = register ? "Registration" : "Forgotten password";
        String message = "";
        if (method.equals("POST")) {
            Map<String, String> form = StandIn.form(StandIn.body(ex));
            String email = form.get("email");
            if (email == null || !email.contains("@")) {
                message = "Enter an e-mail address.";
            } else if (register) {
                String password = form.get("password");
                if (otsUser(email) != null) {
                    message = "This account exists already.";
                } else if (password == null || password.length() < 8) {
                    message = "The password must have at least 8 characters.";
                } else {
                    JsonObject user = new JsonObject();
                    user.addProperty("password", password);
                    user.add("plants", new JsonArray());
                    synchronized (this) {
                        otsUsers.add(email, user);
                    }
                    message = "The account was created.";
                }
            } else {
                message = otsUser(email) == null ? "There is no such account." : "This stand-in sends no mail; the password stays as it is.";
            }
        }
        StandIn.send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + "<p>" + message + "</p><form method=\"post\"><input name=\"email\" type=\"email\">"
                + (register ? "<input name=\"password\" type=\"password\">" : "") + "<button type=\"submit\">OK</button></form></body></html>");
    }

    private void otsLogin(HttpExchange ex) throws IOException {
        String email = ex.getRequestHeaders().getFirst("userName");
        JsonObject user = otsUser(email);
        if (user == null || !user.get("password").getAsString().equals(ex.getRequestHeaders().getFirst("userPass"))) {
            StandIn.send(ex, 401, StandIn.status(false, "Wrong user name or password"));
            return;
        }
        String session = UUID.randomUUID().toString();
        otsSessions.add(session);
        JsonArray plants = new JsonArray();
        if (user.has("plants")) {
            for (JsonElement e : user.getAsJsonArray("plants")) {
                JsonObject plant = e.getAsJsonObject().deepCopy();
                File f = configFile(raw(plant.get("configID").getAsString()));
                if (f != null) plant.addProperty("configTimeStamp", f.lastModified());
                plants.add(plant);
            }
        }
        JsonObject r = StandIn.status(true, "OK");
        r.add("plantInfos", plants);
        ex.getResponseHeaders().add("Set-Cookie", "OTSSESSION=" + session + "; Path=/; HttpOnly");
        StandIn.send(ex, 200, r);
    }

    private void otsGetConfig(HttpExchange ex, Map<String, String> query) throws IOException {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        boolean loggedIn = false;
        for (String s : otsSessions) loggedIn |= cookie.contains("OTSSESSION=" + s);
        if (!loggedIn) {
            StandIn.send(ex, 401, StandIn.status(false, "Not logged in"));
            return;
        }
        String configId = query.get("configID");
        JsonObject config = configId == null ? null : cloudConfig(raw(configId), true);
        if (config == null) {
            StandIn.send(ex, 200, StandIn.status(false, "Config not found"));
            return;
        }
        // Bundle JSON in the app's Serializer form (gzip, then base64).
        JsonObject bundle = new JsonObject();
        bundle.add("cloudConfig", config);
        bundle.add("cloudResources", StandIn.GSON.toJsonTree(resources(raw(configId), true)));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(b)) {
            z.write(StandIn.GSON.toJson(bundle).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject r = StandIn.status(true, "OK");
        r.addProperty("content", Base64.getEncoder().encodeToString(b.toByteArray()));
        StandIn.send(ex, 200, r);
    }

    // ---------------------------------------------------------------------------------------------
    // IC cloud: ic.json {"users": {"<user>": {"password": "..", "sites": [{"Type", "Name", "SerialNr", "SiteId"}]}}}

    private static JsonObject icResult(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("Success", success);
        if (message != null) result.addProperty("Message", message);
        JsonObject r = new JsonObject();
        r.add("Result", result);
        return r;
    }

    private JsonObject icUser(String user) {
        JsonElement ic = StandIn.readJson(new File(folder, "ic.json"));
        if (ic == null || user == null || !ic.getAsJsonObject().has("users")) return null;
        JsonElement u = ic.getAsJsonObject().getAsJsonObject("users").get(user);
        return u == null ? null : u.getAsJsonObject();
    }

    private void icLogin(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonObject user = icUser(query.get("user"));
        if (user == null || !user.get("password").getAsString().equals(query.get("pwd"))) {
            StandIn.send(ex, 401, icResult(false, "Wrong user name or password"));
            return;
        }
        String session = UUID.randomUUID().toString();
        icSessions.put(session, query.get("user"));
        JsonObject r = icResult(true, null);
        r.addProperty("SessionId", session);
        StandIn.send(ex, 200, r);
    }

    /** The user's sites, each with a remote web Uri holding its access code. */
    private JsonArray sites(String user) {
        JsonObject u = icUser(user);
        JsonArray out = new JsonArray();
        if (u == null || !u.has("sites")) return out;
        for (JsonElement e : u.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject().deepCopy();
            String code = UUID.nameUUIDFromBytes(("site/" + site.get("SiteId").getAsString()).getBytes(StandardCharsets.UTF_8)).toString();
            site.addProperty("Uri", "/Site/RemoteWeb/" + code + "/web");
            out.add(site);
        }
        return out;
    }
}
