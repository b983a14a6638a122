/*
 * A named role with a uid, a password, a timeout and a default access level. The shared
 * NOT_LOGGED_IN role takes its default access from the global theme store instead of its own
 * field.
 */
package eu.ixmero.info;

import eu.ixmero.bundle.AppConfig;
import eu.ixmero.context.GlobalContext;

public class RoleInfo extends NamedInfo {
    private static final long serialVersionUID = 7982428866218941939L;

    /**
     * Anonymous subclass with uid "everyone". Its access setting is read from and written to
     * GlobalContext.themeStore, and the store's roles are notified instead of this object.
     */
    public static final RoleInfo NOT_LOGGED_IN = new RoleInfo("Not logged in") {
        {
            setUid("everyone");
        }

        @Override
        public final Access getDefaultAccess() {
            return GlobalContext.themeStore.resolveDefaultAccess();
        }

        @Override
        public final void setDefaultAccess(Access defaultAccess) {
            AppConfig themeStore = GlobalContext.themeStore;
            themeStore.defaultAccess = defaultAccess;
            themeStore.roles.notifyChanged();
        }
    };

    private Access defaultAccess;
    public String password;
    private Long timeout;

    public RoleInfo(String name) {
        super(name);
    }

    @Override
    public String toString() {
        return name + " - " + getUid();
    }

    public Access getDefaultAccess() {
        // Both null and DEFAULT resolve to READ_WRITE, so a role without its own setting gets full
        // access.
        return defaultAccess != null && defaultAccess != Access.DEFAULT ? defaultAccess : Access.READ_WRITE;
    }

    public void setDefaultAccess(Access defaultAccess) {
        this.defaultAccess = defaultAccess;
        notifyChanged();
    }

    public final Long getTimeout() {
        // A missing timeout reads as 0. The null check comes first, so the null value is never
        // unboxed.
        return timeout == null ? 0 : timeout;
    }
}
