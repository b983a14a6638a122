/*
 * Reports whether a class can be loaded, and builds the user agent string from the GlobalContext
 * run-mode flags. Both methods are static and share no state.
 */
package eu.ixmero.util;

import eu.ixmero.context.GlobalContext;

/**
 * Class availability check and user agent of the running environment
 */
public final class AgentInfo {
    /**
     * Class.forName also initializes the class. Only ClassNotFoundException maps to false, so
     * other load or initializer errors propagate to the caller.
     */
    public static boolean isClassAvailable(final String startClass) {
        try {
            Class.forName(startClass);
        } catch (ClassNotFoundException ex) {
            return false;
        }
        return true;
    }

    public static String getUserAgent() {
        String user_agent = "Homelink/2.23.6 (";
        // The branches are tried in order, so the native-app flag wins over studio and cloud. With
        // none of them set, the parentheses hold only the debug marker or nothing. Example: studio
        // mode on Windows with verbose set ends in "; Windows; debug)".
        if (GlobalContext.isNativeApp()) {
            user_agent += CustomerConfig.getAppName() + "; Android";
        } else if (GlobalContext.isStudio) {
            user_agent += "Homelink Studio; ";
            if (org.apache.commons.lang3.SystemUtils.IS_OS_MAC) {
                user_agent += "Mac";
            } else if (org.apache.commons.lang3.SystemUtils.IS_OS_WINDOWS) {
                user_agent += "Windows";
            } else {
                user_agent += "other";
            }
        } else if (GlobalContext.isCloud) {
            user_agent += "Homelink Cloud";
        }
        if (GlobalContext.verbose && !GlobalContext.isCloud) {
            // Cloud is not debug
            user_agent += "; debug";
        }
        user_agent += ")";
        return user_agent;
    }
}
