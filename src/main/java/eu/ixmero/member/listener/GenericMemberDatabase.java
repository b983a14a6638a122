package eu.ixmero.member.listener;

import eu.ixmero.ft12.Controller;
import eu.ixmero.util.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Provides thread safe access to {@link GenericMember}s of all {@link eu.ixmero.ft12.Controller}s.
 *
 */
public final class GenericMemberDatabase {

    /**
     * Keyed by controller, then by jsonId. These plain HashMaps are only guarded by the
     * synchronized static methods.
     */
    private static Map<Controller, Map<String, GenericMember>> database = new HashMap<>();

    /**
     * Obtains the member for such controller and jsonId.
     *
     * @param controller controller from which the result will be initiated
     * @param jsonId     string that contains necessary information for obtaining specific value
     * @return newly created or existing member from {@link #database}, null if an argument is null or empty
     */
    public static synchronized GenericMember getMember(Controller controller, String jsonId) {
        // Returns null instead of throwing for input the GenericMember constructor would reject. A
        // Climatix controller still makes the constructor throw.
        if (controller == null || jsonId == null || jsonId.isEmpty()) {
            return null;
        }
        Map<String, GenericMember> subDatabase = database.get(controller);
        if (subDatabase == null) {
            subDatabase = new HashMap<>();
            database.put(controller, subDatabase);
        }

        GenericMember member = subDatabase.get(jsonId);
        // Created once per pair, so every later caller gets the same instance and listener set.
        if (member == null) {
            member = new GenericMember(controller, jsonId);
            subDatabase.put(jsonId, member);
        }
        return member;
    }

    public static synchronized void clear() {
        AppLog.log(Level.INFO, "Clearing GenericMemberDatabase");
        // Listeners are removed first, so members still referenced elsewhere, including by pending
        // callbacks, stop notifying anyone. Later getMember calls then create fresh members.
        for (Map<String, GenericMember> subDatabase : database.values()) {
            for (GenericMember member : subDatabase.values()) {
                member.listeners.clear();
            }
            subDatabase.clear();
        }
        database.clear();
    }
}
