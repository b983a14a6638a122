/*
 * Keeps an in-memory object table that load fills in two steps: first with bindings found by a
 * recursive walk of the configs, then with the seed, whose objects replace bindings that share a
 * key; it then runs changed on every key so alarm rules and trends start from the loaded values.
 * handle checks Basic credentials (unless trusted) and the PIN, decodes each base64 id to a
 * "type/instance/member" key and routes it through read or write; request errors come back as HTTP
 * 200 carrying an error code, while a failed login gives 401. read computes the clock, MAC,
 * alarm-list and trend-list objects instead of looking them up. write applies clock, password and
 * alarm-clear writes itself; for other objects it checks type and range, stores the value and
 * calls changed, which raises or clears alarms and samples trends. A write to the sync key drives
 * the scheduler lock, and reading that key clears its valid flag once lockUntil has passed.
 */
package eu.ixmero.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a Climatix controller (not the real device): the object table behind its JSON API
 * ({@code JSON.HTML}, {@code jsongen.html}), played by {@link StandIn} over HTTP, the hub and IC
 * cloud routes and the FT1.2 serial link. Objects are keyed "type/instance/member"; reads return
 * the table, writes change it. Alarms (objects 37/38), trends (44/45), the clock (16), the login
 * (Basic auth, JSON password 34/1/40) and the week scheduler lock protocol are kept here in
 * memory. It holds no signing key: whatever the signature objects hold is what the folder gave.
 */
final class ControllerModel {
    // Representation indexes as the JSON API sends them in "rep".
    static final int STRING = 0, REAL = 1, INTEGER = 2, ENUM = 3, TIME = 5, DATE = 6;
    // Object states.
    static final int OK = 0, NO_OBJECT = 5, READ_ONLY = 0x2000, OUT_OF_RANGE = 0x2002, NOT_ALLOWED = 0x3002;
    // Request errors.
    static final int ERR_FN = 3, ERR_PIN = 7, ERR_TOO_LONG = 0x100;

    static final class Obj {
        String value;
        int rep;
        String low, high, descr, setpoint, name;
        boolean readonly;
    }

    static final class Alarm {
        long time;
        int type, instance, member, eventClass, eventState;
        String text;
    }

    static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, Obj> objects = new TreeMap<>();
    final Map<String, String> users = new LinkedHashMap<>();
    String pin;
    String mac = "02-00-00-00-00-01";
    private long clockOffset;
    private final List<Alarm> active = new ArrayList<>();
    private final List<Alarm> history = new ArrayList<>();
    private final List<JsonObject> alarmRules = new ArrayList<>();
    private final List<String> trendKeys = new ArrayList<>();
    private final Map<String, Deque<JsonObject>> trendSamples = new HashMap<>();
    private int trendSeq;
    private String syncKey;
    private String[] dayKeys;
    private final Map<Integer, String[]> schedules = new HashMap<>();
    private long lockUntil;

    /** Fills the table from the folder's controller.json and the bindings its configs name. */
    synchronized void load(JsonObject seed, List<JsonElement> configs) {
        for (JsonElement config : configs) {
            walkConfig(config);
        }
        if (seed == null) {
            return;
        }
        if (seed.has("mac")) mac = seed.get("mac").getAsString();
        if (seed.has("pin")) pin = seed.get("pin").getAsString();
        if (seed.has("users")) {
            users.clear();
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("users").entrySet()) {
                users.put(e.getKey(), e.getValue().getAsString());
            }
        }
        if (seed.has("objects")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("objects").entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                Obj obj = new Obj();
                obj.value = o.has("value") ? o.get("value").getAsString() : "0";
                obj.rep = o.has("rep") ? o.get("rep").getAsInt() : REAL;
                obj.low = str(o, "low");
                obj.high = str(o, "high");
                obj.descr = str(o, "descr");
                obj.name = str(o, "name");
                obj.setpoint = str(o, "setpoint");
                obj.readonly = o.has("readonly") && o.get("readonly").getAsBoolean();
                objects.put(e.getKey(), obj);
            }
        }
        if (seed.has("alarms")) {
            for (JsonElement e : seed.getAsJsonArray("alarms")) alarmRules.add(e.getAsJsonObject());
        }
        if (seed.has("trends")) {
            for (JsonElement e : seed.getAsJsonArray("trends")) trendKeys.add(e.getAsString());
        }
        if (seed.has("scheduler")) {
            JsonObject s = seed.getAsJsonObject("scheduler");
            syncKey = s.get("sync").getAsString();
            JsonArray days = s.getAsJsonArray("days");
            dayKeys = new String[days.size()];
            for (int i = 0; i < dayKeys.length; i++) dayKeys[i] = days.get(i).getAsString();
        }
        for (String key : objects.keySet().toArray(new String[0])) {
            changed(key);
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** Every binding in a config (objectType, objectId, memberId) becomes an object of the table. */
    private void walkConfig(JsonElement e) {
        if (e == null || e.isJsonPrimitive() || e.isJsonNull()) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) walkConfig(c);
            return;
        }
        JsonObject o = e.getAsJsonObject();
        String key = o.has("objectType") && o.has("objectId") && o.has("memberId") ? bindingKey(o) : null;
        if (key != null) {
            if (!objects.containsKey(key)) {
                Obj obj = new Obj();
                String type = str(o, "modbusDataType");
                obj.rep = type == null ? REAL : type.startsWith("STRING") ? STRING : "IEEE_FLOAT".equals(type) ? REAL : INTEGER;
                obj.value = obj.rep == STRING ? "" : "0";
                obj.name = str(o, "label");
                objects.put(key, obj);
            }
        }
        if (o.has("syncStringBinding") && o.has("daysBindings") && o.get("daysBindings").isJsonArray() && syncKey == null) {
            syncKey = bindingKey(o.get("syncStringBinding"));
            JsonArray days = o.getAsJsonArray("daysBindings");
            dayKeys = new String[days.size()];
            for (int i = 0; i < dayKeys.length; i++) dayKeys[i] = bindingKey(days.get(i));
        }
        for (Map.Entry<String, JsonElement> c : o.entrySet()) walkConfig(c.getValue());
    }

    /** "type/instance/member" of a binding, or null where it names no object. */
    private static String bindingKey(JsonElement b) {
        try {
            JsonObject o = b.getAsJsonObject();
            return o.get("objectType").getAsInt() + "/" + o.get("objectId").getAsInt() + "/" + o.get("memberId").getAsInt();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    /**
     * Answers one request of the JSON API. path is JSON.HTML or jsongen.html (any case);
     * authorization is the Basic header, or null where a cloud session already let it through
     * (trusted).
     */
    synchronized Reply handle(String path, String rawQuery, String authorization, boolean trusted) {
        String user = trusted ? null : login(authorization);
        if (!trusted && user == null) {
            return new Reply(401, "401 Unauthorized");
        }
        boolean generic = path.toLowerCase().contains("jsongen");
        List<String[]> query = parseQuery(rawQuery);
        String fn = null, givenPin = null;
        List<String> ids = new ArrayList<>();
        Long start = null, end = null;
        for (String[] kv : query) {
            switch (kv[0]) {
                case "FN": fn = kv[1]; break;
                case "PIN": givenPin = kv[1]; break;
                case "ID": case "OA": ids.add(kv[1]); break;
                case "start": start = parseLong(kv[1]); break;
                case "end": end = parseLong(kv[1]); break;
                default: break;
            }
        }
        if (pin != null && !pin.isEmpty() && !pin.equals(givenPin)) {
            return error(generic, ERR_PIN);
        }
        if ("Read".equals(fn) || "Write".equals(fn)) {
            boolean write = "Write".equals(fn);
            JsonArray array = new JsonArray();
            JsonObject values = new JsonObject(), states = new JsonObject();
            for (String id : ids) {
                String value = null;
                String objId = id;
                if (write) {
                    int semi = id.indexOf(';');
                    if (semi < 0) return error(generic, 2);
                    objId = id.substring(0, semi);
                    value = id.substring(semi + 1);
                }
                // Ids have no spaces: a space is a base64 '+' sent unencoded and read as a space.
                objId = objId.replace(' ', '+');
                String key = decodeKey(objId, generic);
                int state = key == null ? NO_OBJECT : write ? write(key, value, user) : OK;
                Obj obj = key == null ? null : read(key);
                if (obj == null && state == OK) state = NO_OBJECT;
                if (generic) {
                    if (state != OK) {
                        states.addProperty(objId, state);
                    } else {
                        JsonElement v = jsonValue(obj.value, obj.rep);
                        if (obj.setpoint != null) {
                            JsonArray pair = new JsonArray();
                            pair.add(v);
                            pair.add(jsonValue(obj.setpoint, obj.rep));
                            v = pair;
                        }
                        values.add(objId, v);
                    }
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", objId);
                    o.addProperty("state", state);
                    if (state == OK) {
                        o.addProperty("value", obj.value);
                        o.addProperty("rep", obj.rep);
                        if (obj.descr != null) o.addProperty("descr", obj.descr);
                        if (obj.low != null) o.addProperty("low", obj.low);
                        if (obj.high != null) o.addProperty("high", obj.high);
                    }
                    array.add(o);
                }
            }
            if (!generic) return new Reply(200, array.toString());
            JsonObject r = new JsonObject();
            r.add("values", values);
            r.add("states", states);
            return new Reply(200, r.toString());
        }
        if ("ReadTrend".equals(fn) && generic) {
            JsonObject values = new JsonObject(), states = new JsonObject();
            for (String given : ids) {
                String id = given.replace(' ', '+');
                Deque<JsonObject> samples = trendOf(id);
                if (samples == null) {
                    states.addProperty(id, NO_OBJECT);
                    continue;
                }
                JsonArray items = new JsonArray();
                for (JsonObject s : samples) {
                    long date = s.get("date").getAsLong();
                    if ((start == null || date >= start) && (end == null || date <= end)) items.add(s);
                }
                values.add(id, items);
            }
            JsonObject r = new JsonObject();
            r.add("values", values);
            r.add("states", states);
            return new Reply(200, r.toString());
        }
        return error(generic, ERR_FN);
    }

    static Reply error(boolean generic, int code) {
        return new Reply(200, "{\"" + (generic ? "error" : "JSONError") + "\":" + code + "}");
    }

    private String login(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        try {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            String user = pair.substring(0, colon), pass = pair.substring(colon + 1);
            return pass.equals(users.get(user)) ? user : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Long parseLong(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Splits a query into key/value pairs. Each piece is URL-decoded; a piece that was encoded
     * whole (the serial link encodes "ID=x" as "ID%3Dx", trends as one piece) is split again.
     */
    static List<String[]> parseQuery(String raw) {
        List<String[]> out = new ArrayList<>();
        if (raw == null) return out;
        for (String piece : raw.split("&")) {
            if (piece.isEmpty()) continue;
            String decoded;
            try {
                decoded = URLDecoder.decode(piece, "UTF-8");
            } catch (Exception e) {
                decoded = piece;
            }
            for (String part : decoded.split("&(?=(ID|OA|FN|start|end|PIN|LNG|US|SessionId)=)")) {
                int eq = part.indexOf('=');
                out.add(eq < 0 ? new String[]{part, ""} : new String[]{part.substring(0, eq), part.substring(eq + 1)});
            }
        }
        return out;
    }

    /** JSON.HTML ids: big-endian, URL-safe base64; jsongen ids: little-endian, plain base64. */
    static String decodeKey(String id, boolean littleEndian) {
        try {
            byte[] b = Base64.getDecoder().decode(id.replace('.', '+').replace('_', '/').replace('-', '='));
            if (b.length != 8) return null;
            ByteBuffer bb = ByteBuffer.wrap(b).order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            return (bb.getShort() & 0xffff) + "/" + bb.getInt() + "/" + (bb.getShort() & 0xffff);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonElement jsonValue(String value, int rep) {
        if (rep != STRING) {
            try {
                return new JsonPrimitive(new BigDecimal(value.trim()));
            } catch (RuntimeException ignored) {
                // not a number: sent as text
            }
        }
        return new JsonPrimitive(value);
    }

    // ---------------------------------------------------------------------------------------------
    // The table

    private Obj computed(String value, int rep) {
        Obj o = new Obj();
        o.value = value;
        o.rep = rep;
        o.readonly = true;
        return o;
    }

    private LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC).plusNanos(clockOffset * 1_000_000L);
    }

    /** The current object, computed for the system objects, or null if there is none. */
    Obj read(String key) {
        String[] k = key.split("/");
        int type = Integer.parseInt(k[0]), inst = Integer.parseInt(k[1]), member = Integer.parseInt(k[2]);
        if (type == 34 && inst == 1 && member == 0) return computed(mac, STRING);
        if (type == 34 && inst == 1 && (member == 36 || member == 40 || member == 42)) return computed("", STRING);
        if (type == 16 && inst == 1) {
            LocalDateTime t = now();
            switch (member) {
                case 0: return computed("1", ENUM);
                case 1: return computed(String.valueOf(t.getHour()), INTEGER);
                case 2: return computed(String.valueOf(t.getMinute()), INTEGER);
                case 3: return computed(String.valueOf(t.getSecond()), INTEGER);
                case 4: return computed(String.valueOf(t.getYear()), INTEGER);
                case 5: return computed(String.valueOf(t.getMonthValue()), INTEGER);
                case 6: return computed(String.valueOf(t.getDayOfMonth()), INTEGER);
                case 23: return computed(String.valueOf(t.toEpochSecond(ZoneOffset.UTC) - 946684800L), INTEGER);
                default: break;
            }
        }
        if (type == 37 && (inst == 1 || inst == 2) && member == 0) {
            return computed(String.valueOf((inst == 2 ? active : history).size()), INTEGER);
        }
        if (type == 38) {
            List<Alarm> list = inst > 50 ? active : history;
            int index = (inst > 50 ? inst - 50 : inst) - 1;
            if (index < 0 || index >= list.size()) return null;
            boolean descending = "1".equals(valueOf("37/" + (inst > 50 ? 2 : 1) + "/4"));
            Alarm a = list.get(descending ? list.size() - 1 - index : index);
            LocalDateTime t = LocalDateTime.ofEpochSecond(a.time / 1000, 0, ZoneOffset.UTC);
            switch (member) {
                case 0: return computed(String.valueOf((long) t.getDayOfWeek().getValue() << 24 | t.getDayOfMonth() << 16
                        | t.getMonthValue() << 8 | (t.getYear() - 1900)), DATE);
                case 1: return computed(String.valueOf(t.getHour() << 16 | t.getMinute() << 8 | t.getSecond()), TIME);
                case 2: return computed(String.valueOf(a.type), INTEGER);
                case 3: return computed(String.valueOf(a.instance), INTEGER);
                case 4: return computed(String.valueOf(a.eventState), ENUM);
                case 5: return computed(String.valueOf(a.member), INTEGER);
                case 6: return computed(String.valueOf(a.eventClass), INTEGER);
                case 8: return computed("0", INTEGER);
                case 9: return computed(a.text, STRING);
                default: return null;
            }
        }
        if (type == 44 && inst == 1 && member == 3) return computed(String.valueOf(trendKeys.size()), INTEGER);
        if (type == 45 && member >= 345 && member <= 347 && inst >= 1 && inst <= trendKeys.size()) {
            return computed(trendKeys.get(inst - 1).split("/")[member - 345], INTEGER);
        }
        if (member == 0x1100 || member == 0x10d || member == 0x111) {
            // Name, instance name and reliability of an object, as the alarm list reads them.
            for (Map.Entry<String, Obj> e : objects.entrySet()) {
                if (e.getKey().startsWith(type + "/" + inst + "/")) {
                    return member == 0x111 ? computed("0", ENUM) : computed(e.getValue().name != null ? e.getValue().name : e.getKey(), STRING);
                }
            }
            return null;
        }
        if (key.equals(syncKey)) expireLock();
        return objects.get(key);
    }

    private String valueOf(String key) {
        Obj o = objects.get(key);
        return o == null ? null : o.value;
    }

    /** Applies a write and returns the object's state. */
    int write(String key, String value, String user) {
        // the app writes a text as a JSON string literal (quoted, with \\ and \" escaped)
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = StandIn.GSON.fromJson(value, String.class);
        }
        String[] k = key.split("/");
        int type = Integer.parseInt(k[0]), inst = Integer.parseInt(k[1]), member = Integer.parseInt(k[2]);
        if (type == 34 && inst == 1 && member == 40 && user != null) {
            if (value.isEmpty()) return NOT_ALLOWED;
            users.put(user, value);
            return OK;
        }
        if (type == 16 && inst == 1 && member >= 1 && member <= 6) {
            Long v = parseLong(value);
            if (v == null) return NOT_ALLOWED;
            LocalDateTime t = now();
            try {
                LocalDateTime set = member == 1 ? t.withHour(v.intValue()) : member == 2 ? t.withMinute(v.intValue())
                        : member == 3 ? t.withSecond(v.intValue()) : member == 4 ? t.withYear(v.intValue())
                        : member == 5 ? t.withMonth(v.intValue()) : t.withDayOfMonth(v.intValue());
                clockOffset += java.time.Duration.between(t, set).toMillis();
            } catch (RuntimeException e) {
                return OUT_OF_RANGE;
            }
            return OK;
        }
        if (type == 37 && (inst == 1 || inst == 2) && member == 1) {
            if ("1".equals(value.trim())) {
                if (inst == 2) active.clear(); else history.clear();
            }
            return OK;
        }
        Obj obj = objects.get(key);
        if (obj == null) {
            return read(key) != null ? READ_ONLY : NO_OBJECT;
        }
        if (obj.readonly) return READ_ONLY;
        if (obj.rep == STRING && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            // the app writes a text as a JSON string
            try {
                value = com.google.gson.JsonParser.parseString(value).getAsString();
            } catch (RuntimeException e) {
                return NOT_ALLOWED;
            }
        } else if (obj.rep != STRING) {
            BigDecimal number;
            try {
                number = new BigDecimal(value.trim());
            } catch (RuntimeException e) {
                return NOT_ALLOWED;
            }
            if (obj.rep != REAL && number.stripTrailingZeros().scale() > 0) return NOT_ALLOWED;
            if (obj.low != null && number.compareTo(new BigDecimal(obj.low)) < 0) return OUT_OF_RANGE;
            if (obj.high != null && number.compareTo(new BigDecimal(obj.high)) > 0) return OUT_OF_RANGE;
            value = obj.rep == REAL ? number.toPlainString() : number.toBigInteger().toString();
        }
        obj.value = value;
        if (key.equals(syncKey)) schedulerLock(obj);
        changed(key);
        return OK;
    }

    /** Alarm rules and trend samples follow every change of a value. */
    private void changed(String key) {
        Obj obj = objects.get(key);
        for (JsonObject rule : alarmRules) {
            if (!key.equals(rule.get("object").getAsString())) continue;
            boolean out;
            try {
                BigDecimal v = new BigDecimal(obj.value.trim());
                out = rule.has("high") && v.compareTo(rule.get("high").getAsBigDecimal()) > 0
                        || rule.has("low") && v.compareTo(rule.get("low").getAsBigDecimal()) < 0;
            } catch (RuntimeException e) {
                out = false;
            }
            Alarm current = null;
            for (Alarm a : active) if (a.text.equals(rule.get("text").getAsString())) current = a;
            if (out == (current != null)) continue;
            String[] k = key.split("/");
            Alarm a = new Alarm();
            a.time = System.currentTimeMillis() + clockOffset;
            a.type = Integer.parseInt(k[0]);
            a.instance = Integer.parseInt(k[1]);
            a.member = Integer.parseInt(k[2]);
            a.eventClass = rule.has("class") ? rule.get("class").getAsInt() : 0;
            a.eventState = out ? 1 : 0;
            a.text = rule.get("text").getAsString();
            if (out) active.add(a); else active.remove(current);
            history.add(a);
            if (history.size() > 50) history.remove(0);
        }
        if (trendKeys.contains(key)) sample(key);
    }

    // ---------------------------------------------------------------------------------------------
    // Trends

    /** Records the current value of a trended object; also called by the stand-in's timer. */
    synchronized void sample(String key) {
        Obj obj = objects.get(key);
        if (obj == null) return;
        JsonObject s = new JsonObject();
        s.addProperty("seq", ++trendSeq);
        s.addProperty("date", System.currentTimeMillis() + clockOffset);
        s.addProperty("state", 0);
        s.add("value", jsonValue(obj.value, obj.rep));
        Deque<JsonObject> d = trendSamples.computeIfAbsent(key, x -> new ArrayDeque<>());
        d.addLast(s);
        if (d.size() > 10000) d.removeFirst();
    }

    synchronized List<String> trendKeys() {
        return new ArrayList<>(trendKeys);
    }

    /** A trend id is little-endian base64 of (short 45, int instance). */
    private Deque<JsonObject> trendOf(String id) {
        try {
            byte[] b = Base64.getDecoder().decode(id);
            ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            if (b.length < 6 || bb.getShort() != 45) return null;
            int inst = bb.getInt();
            if (inst < 1 || inst > trendKeys.size()) return null;
            return trendSamples.computeIfAbsent(trendKeys.get(inst - 1), x -> new ArrayDeque<>());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Week scheduler: sync string [valid][ver 2][uid 10][sched 2][timeout 3][state], days "NN-" + 6 x MMHHmm

    private void schedulerLock(Obj sync) {
        String s = sync.value;
        if (s.length() != 19 || s.charAt(0) != '1' || dayKeys == null) return;
        int number, timeout;
        try {
            number = Integer.parseInt(s.substring(13, 15));
            timeout = Integer.parseInt(s.substring(15, 18));
        } catch (RuntimeException e) {
            sync.value = s.substring(0, 18) + 'E';
            return;
        }
        lockUntil = System.currentTimeMillis() + timeout * 1000L;
        String[] days = schedules.computeIfAbsent(number, n -> {
            String[] empty = new String[dayKeys.length];
            Arrays.fill(empty, "002460002460002460002460002460002460");
            return empty;
        });
        char state = s.charAt(18);
        if (state == 'r') {
            for (int i = 0; i < dayKeys.length; i++) {
                Obj day = objects.get(dayKeys[i]);
                if (day != null) day.value = String.format("%02d-%s", number, days[i]);
            }
            sync.value = s.substring(0, 18) + 'R';
        } else if (state == 'w') {
            String[] stored = days.clone();
            for (int i = 0; i < dayKeys.length; i++) {
                Obj day = objects.get(dayKeys[i]);
                String v = day == null ? null : day.value;
                if (v == null || !v.matches("\\d{1,2}-\\d{36}") || Integer.parseInt(v.substring(0, v.indexOf('-'))) != number) {
                    sync.value = s.substring(0, 18) + 'E';
                    return;
                }
                stored[i] = v.substring(v.indexOf('-') + 1);
            }
            schedules.put(number, stored);
            sync.value = s.substring(0, 18) + 'W';
        }
    }

    private void expireLock() {
        Obj sync = objects.get(syncKey);
        if (sync != null && sync.value.startsWith("1") && System.currentTimeMillis() > lockUntil) {
            sync.value = "0" + sync.value.substring(1);
        }
    }
}
