/*
 * A named Info with access entries for roles, kept in a map keyed by role uid. Entries are added
 * and removed through putPermission; a null or DEFAULT access removes the entry instead of storing
 * it.
 */
package eu.ixmero.info;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class SecuredInfo extends NamedInfo {
    private static final long serialVersionUID = -3431756991315712330L;

    @Deprecated
    public String secret;
    /**
     * Null means no entries. putPermission sets it back to null when its last entry is removed.
     */
    private Map<String, Access> permissions; // key: uid of roleInfo

    public SecuredInfo(String name) {
        super(name);
    }

    @Deprecated
    public final void setSecret(String secret) {
        if (secret != null) {
            secret = secret.trim();
        }

        if (!ObjectUtils.equals(this.secret, secret)) {
            this.secret = secret;
            notifyChanged();
        }
    }

    public final Map<String, Access> getPermissions() {
        // Callers get a read-only view or null, so changes must go through the setters, which send
        // notifications.
        return permissions == null ? null : Collections.unmodifiableMap(permissions);
    }

    /**
     *
     * @param role info role of which you want to get access for, if it's null returns access for NOT_LOGGED_IN role
     * @return access of given role
     */
    public Access getPermission(RoleInfo role) {
        // With no map at all, the result is null for every role, including NOT_LOGGED_IN.
        if (permissions == null) {
            return null;
        } else if (role == null) {
            // A null role looks up the NOT_LOGGED_IN uid and gives null when there is no entry for
            // it, not DEFAULT.
            return permissions.get(RoleInfo.NOT_LOGGED_IN.getUid());
        } else {
            // A named role without an entry gets DEFAULT. For example, with the map {admin:
            // READ_WRITE}, a role with uid "guest" gets DEFAULT.
            return permissions.containsKey(role.getUid()) ? permissions.get(role.getUid()) : Access.DEFAULT;
        }
    }

    public final void setPermission(RoleInfo role, Access access) {
        if (role != null) putPermission(role.getUid(), access);
    }

    public final void setPermissions(Map<String, Access> map) {
        // The map passed in is copied, so the caller's map does not share state with this object.
        // An empty map is kept as an empty map, not turned into null.
        this.permissions = map != null ? new HashMap<>(map) : null;
        notifyChanged();
    }

    public final void putPermission(String uid, Access access) {
        // DEFAULT is never stored. For example, putPermission("admin", READ_WRITE) followed by
        // putPermission("admin", DEFAULT) empties the map, which then becomes null, and
        // getPermission returns null again.
        if (access == null || access == Access.DEFAULT) {
            if (this.permissions != null) {
                this.permissions.remove(uid);
                if (this.permissions.isEmpty()) {
                    this.permissions = null;
                }
            }
        } else {
            if (this.permissions == null) {
                this.permissions = new HashMap<>();
            }

            this.permissions.put(uid, access);
        }

        // Notifies even when nothing changed, for example when an entry is removed from a null
        // map.
        notifyChanged();
    }
}
