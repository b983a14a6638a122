/*
 * Hands out one shared MemberEntry per controller and id, creating entries on first request, and
 * can drop them all at once.
 */
package eu.ixmero.data.member;

import eu.ixmero.ft12.Controller;
import eu.ixmero.util.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

public final class MemberDatabase {

    static Map<Controller, Map<String, MemberEntry>> database = new HashMap<>();

    public static synchronized MemberEntry getEntry(Controller c, String JSONid) {
        // A null controller or a null or empty id returns null; for other controller types the
        // MemberEntry constructor throws.
        if (c == null || JSONid == null || JSONid.isEmpty()) {
            return null;
        }
        Map<String, MemberEntry> ctrlDb = database.get(c);
        if (ctrlDb == null) {
            ctrlDb = new HashMap<>();
            database.put(c, ctrlDb);
        }
        MemberEntry entry = ctrlDb.get(JSONid);
        if (entry == null) {
            entry = new MemberEntry(c, JSONid);
            ctrlDb.put(JSONid, entry);
        }
        return entry;
    }

    public static synchronized void clear() {
        AppLog.log(Level.INFO, "Clearing NonGenericMemberDatabase");
        for (final Map<String, MemberEntry> db : database.values()) {
            for (final MemberEntry entry : db.values()) {
                // Entries still held by callers lose their listeners here, so they stop notifying,
                // and later getEntry calls build new entries.
                entry.listeners.clear();
            }
            db.clear();
        }
        database.clear();
    }

}
