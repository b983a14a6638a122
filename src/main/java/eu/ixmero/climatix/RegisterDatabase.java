/*
 * Caches register objects per controller name and per register id, so repeated lookups return one
 * shared instance. getOrCreate builds a BooleanRegister or Register16 on first request, clear
 * detaches listeners and empties everything, and readAllValues builds unexecuted read requests for
 * every cached register of a controller.
 */
package eu.ixmero.climatix;

import eu.ixmero.data.climatix.action.ReadAction;
import eu.ixmero.util.AppLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;

public final class RegisterDatabase {
    /**
     * Outer key is the controller name; the inner map is keyed by register id.
     */
    static Map<String, Map<String, Register<?>>> database = new ConcurrentHashMap<>();

    public static Register<?> getOrCreate(final String controller, final RegisterType type, final int addrIncTypeOffset) {
        final String id = Register.createId(type, addrIncTypeOffset);
        // The class lock makes the check-then-create sequence atomic, so two threads asking for
        // the same id don't build two registers.
        synchronized (RegisterDatabase.class) {
            Map<String, Register<?>> controllerMap = database.get(controller);
            if (controllerMap == null) {
                controllerMap = new ConcurrentHashMap<>();
                database.put(controller, controllerMap);
            }

            Register<?> val = controllerMap.get(id);
            if (val == null) {
                // A null type yields null and nothing is cached, though an empty controller map
                // may still have been added.
                if (type == null)
                    val = null;
                else if (type.bits == RegisterType.RW_BITS.bits)
                    val = new BooleanRegister(controller, type, addrIncTypeOffset);
                else
                    val = new Register16(controller, type, addrIncTypeOffset);
                if (val != null)
                    controllerMap.put(val.id, val);
            }
            return val;
        }
    }

    /**
     * Listeners and the info registrator are cleared before the maps are emptied, so observers
     * held elsewhere stop receiving events from dropped registers.
     */
    public static void clear() {
        AppLog.log(Level.INFO, "Clearing RegisterDatabase");
        for (final Map<String, Register<?>> controllerMap : database.values()) {
            for (final Register<?> register : controllerMap.values()) {
                register.getListeners().clear();
                if (register.infoRegistrator != null) {
                    if (register.infoRegistrator.listeners != null)
                        register.infoRegistrator.listeners.clear();
                    register.infoRegistrator = null;
                }
            }
            controllerMap.clear();
        }
        database.clear();
    }

    public static Map<String, ReadAction> readAllValues(final String controller) {
        if (controller == null)
            return Collections.emptyMap();

        final Map<String, Register<?>> controllerMap = database.get(controller);

        if (controllerMap == null || controllerMap.isEmpty())
            return Collections.emptyMap();

        final Map<String, ReadAction> reads = new HashMap<>();
        // Requests are only built, not executed; each map key is the register id, and the
        // callbacks store results once the caller runs them.
        for (final Map.Entry<String, Register<?>> en : controllerMap.entrySet())
            reads.put(en.getKey(), en.getValue().createReadRequest());
        return reads;
    }
}
