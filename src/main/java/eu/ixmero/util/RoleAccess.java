/*
 * Answers login and read-permission questions from the role list in GlobalContext.roles. A role's
 * permission on a SecuredInfo is used as given unless it is null or DEFAULT. In that case, null
 * and not-logged-in roles take the theme store's default, and other roles take their own default
 * access. Reading is granted as soon as any role resolves to READ_ONLY or READ_WRITE.
 */
package eu.ixmero.util;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.info.Access;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.info.SecuredInfo;

public final class RoleAccess {
    public static boolean hasRoles() {
        // A list holding a null entry counts as having no roles.
        return GlobalContext.roles != null
                && !GlobalContext.roles.contains(null);
    }

    /**
     * True while nobody is logged in: no roles, or only the not-logged-in role.
     */
    public static boolean isRestricted() {
        // A null list, a list with a null entry and an empty list all yield true.
        if (hasRoles()) {
            for (RoleInfo role: GlobalContext.roles) {
                if (!RoleInfo.NOT_LOGGED_IN.getUid().equals(role.getUid())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean canRead(AbstractDevice device) {
        // A null device, or a device whose info is null, is not readable.
        return device != null && hasReadAccess(device.getInfo());
    }

    private static boolean hasReadAccess(SecuredInfo info) {
        // With roles null, every item is unreadable.
        if (info != null && GlobalContext.roles != null) {
            for (RoleInfo role: GlobalContext.roles) {
                Access access = info.getPermission(role);
                if (access == null || access == Access.DEFAULT) {
                    // default will be get from role info
                    if (role == null
                            || RoleInfo.NOT_LOGGED_IN.getUid().equals(role.getUid())) {
                        access = GlobalContext.themeStore.resolveDefaultAccess();
                    } else {
                        access = role.getDefaultAccess();
                    }
                }
                if (access == Access.READ_ONLY || access == Access.READ_WRITE) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasReadAccessToAny(SecuredInfo i1, SecuredInfo i2) {
        if (i1 != null && GlobalContext.roles != null) {
            for (RoleInfo role: GlobalContext.roles) {
                Access a1 = i1.getPermission(role);
                if (a1 == null) {
                    a1 = Access.DEFAULT;
                }
                Access a2 = i2.getPermission(role);
                if (a2 == null) {
                    a2 = Access.DEFAULT;
                }
                // i1's permission wins whenever it is not DEFAULT, even if it grants no reading;
                // i2 is consulted only when i1 says DEFAULT. Example: i1 DEFAULT and i2 READ_ONLY
                // give true.
                Access access = a1;
                if (access == Access.DEFAULT) {
                    access = a2;
                }
                if (access == Access.DEFAULT) {
                    if (role == null
                            || RoleInfo.NOT_LOGGED_IN.getUid().equals(role.getUid())) {
                        access = GlobalContext.themeStore.resolveDefaultAccess();
                    } else {
                        access = role.getDefaultAccess();
                    }
                }
                if (access == Access.READ_ONLY || access == Access.READ_WRITE) {
                    return true;
                }
            }
        }
        return false;
    }
}
