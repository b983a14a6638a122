/*
 * Turns a cloud JSON response into one ValueEntry per id. Entries under "values" set the value,
 * and for arrays also a setpoint. Entries under "states" set a DeviceErrorCode. The states loop
 * runs second and reuses any entry already created for that id, so both parts merge into one
 * entry. Null input, or any exception while parsing, yields an empty mapper, so getValue returns
 * null for every id.
 */
package eu.ixmero.controller.action.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.controller.action.DeviceErrorCode;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DecimalUtils;

import java.util.HashMap;
import java.util.Map;

public final class ResponseMapper {
    private HashMap<String, ValueEntry> values = new HashMap<>();

    public static ResponseMapper parse(JsonObject jsonResponse) {
        if (jsonResponse==null) return new ResponseMapper();
        try {
            final JsonObject response = GlobalContext.gson.fromJson(jsonResponse, JsonObject.class);
            ResponseMapper responseMapper = new ResponseMapper();
            if (response.has("values")) {
                for (Map.Entry<String, JsonElement> e : response.getAsJsonObject("values").entrySet()) {
                    ValueEntry entry = responseMapper.values.get(e.getKey());
                    if (entry == null) {
                        entry = new ValueEntry();
                    }
                    // A JSON null matches none of the branches, leaving value null with state
                    // SUCCESS.
                    if (e.getValue() == null) {
                        // success with no value
                    } else if (e.getValue().isJsonPrimitive()) {
                        entry.value = ValueEntry.toJavaValue(e.getValue().getAsJsonPrimitive());
                    } else if (e.getValue().isJsonArray()) {
                        final JsonArray arr = e.getValue().getAsJsonArray();
                        // For example, [21.5, 22] gives a value of BigDecimal 21.5 and a setpoint
                        // of 22. An array with an object first, such as [{"a":1}], is kept whole
                        // as the JsonArray value.
                        if (arr.size() > 0 && arr.get(0).isJsonPrimitive()) {
                            entry.value = ValueEntry.toJavaValue(arr.get(0).getAsJsonPrimitive());
                        }
                        if (arr.size() >= 2 && arr.get(1).isJsonPrimitive()) {
                            entry.setpoint = ValueEntry.toJavaValue(arr.get(1).getAsJsonPrimitive());
                        }
                        if (arr.size() > 0 && arr.get(0).isJsonObject()) {
                            entry.value = arr;
                        }
                    }
                    responseMapper.values.put(e.getKey(), entry);
                }
            }
            if (response.has("states")) {
                for (Map.Entry<String, JsonElement> e : response.getAsJsonObject("states").entrySet()) {
                    ValueEntry entry = responseMapper.values.get(e.getKey());
                    if (entry == null) {
                        entry = new ValueEntry();
                    }
                    // A non-numeric state is ignored, leaving SUCCESS.
                    if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber()) {
                        entry.state = DeviceErrorCode.fromNumVal(e.getValue().getAsInt());
                    }
                    responseMapper.values.put(e.getKey(), entry);
                }
            }
            return responseMapper;
        } catch (Exception e) {
            AppLog.error("Unable to parse generic json response: " + jsonResponse, e);
            return new ResponseMapper();
        }
    }

    /**
     * Returns null for an id that is absent from both "values" and "states".
     */
    public final ValueEntry getValue(String id) {
        return values.get(id);
    }

    public static final class ValueEntry {
        /**
         * Holds a BigDecimal, Boolean, String, JsonArray or null.
         */
        public Object value;
        Object setpoint;
        public DeviceErrorCode state = DeviceErrorCode.SUCCESS;

        /**
         * Numbers go through DecimalUtils to BigDecimal, booleans become Boolean, and strings
         * become String.
         */
        static Object toJavaValue(JsonPrimitive jsonPrimitive) {
            if (jsonPrimitive.isNumber()) {
                return DecimalUtils.toBigDecimal(jsonPrimitive.getAsNumber());
            } else if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else if (jsonPrimitive.isString()) {
                return jsonPrimitive.getAsString();
            } else {
                return null;
            }
        }
    }
}
