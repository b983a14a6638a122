package eu.ixmero.util;

import eu.ixmero.bundle.Theme;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.translation.Language;

import java.util.Arrays;
import java.util.List;

/**
 * Customer-specific settings: app names, languages and theme.
 */
public final class CustomerConfig {
    public static boolean customerFlagEnabled = false;

    /**
     * A null config id means IXMERO; an id that matches no constant gives UNKNOWN.
     */
    public static Customer getCurrentCustomer() {
        if (GlobalContext.lastConfigId != null) {
            return Customer.fromId(GlobalContext.lastConfigId);
        }
        return Customer.IXMERO;
    }

    /**
     * Compares raw id strings, so an id with no Customer constant can still match. A null config
     * id is treated as IXMERO's id.
     */
    public static boolean isCustomerIdIn(final String... ids) {
        String current = GlobalContext.lastConfigId;
        if (current == null) {
            current = Customer.IXMERO.id;
        }
        for (String id: ids) {
            if (org.apache.commons.lang3.ObjectUtils.equals(current, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * UNKNOWN never matches, even when it is passed in the list.
     */
    public static boolean isCustomer(final Customer... customers) {
        final Customer current = getCurrentCustomer();
        if (current == Customer.UNKNOWN) {
            return false;
        }
        for (Customer c: customers) {
            if (current == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also true when the current customer is UNKNOWN.
     */
    public static boolean isNotIxmero() {
        return !isCustomer(Customer.IXMERO);
    }

    public static boolean isOchsner() {
        return isCustomer(Customer.OCHSNER);
    }

    public static boolean isOilon() {
        return isCustomer(Customer.OILON);
    }

    /**
     * Flat style draws analog dialogs without colour strips and row shading; no customer build
     * uses it.
     */
    public static boolean isFlatStyle() {
        return false;
    }

    /**
     * Needs both the static flag and the OCHSNER customer.
     */
    public static boolean isOchsnerEnabled() {
        return customerFlagEnabled && isOchsner();
    }

    /**
     * The branded edition offers a reduced set of features (e.g. fewer trend intervals).
     */
    public static boolean isReducedFeatureSet() {
        return isOchsnerEnabled();
    }

    /**
     * Returns the customer-specific name of the app, also used in the user agent.
     * @return The name of the app
     */
    public static String getAppName() {
        // Unlisted customers, UNKNOWN included, fall through to the default name.
        switch (getCurrentCustomer()) {
            case OCHSNER:
                return "Heatpro Touch";
            case OILON:
                return "Flameline";
            case AGROEL:
                return "Fieldwise";
        }
        return "Homelink App";
    }

    public static String getCloudName() {
        switch (getCurrentCustomer()) {
            case IXMERO:
                return "Homelink Cloud";
        }
        return "Cloud";
    }

    /**
     * AGROEL shares IXMERO's name; every other customer gets the generic one.
     */
    public static String getSiemensCloudName() {
        switch (getCurrentCustomer()) {
            case AGROEL:
            case IXMERO:
                return "Siemens IC Cloud";
        }
        return "Cloud";
    }

    /**
     * Arrays.asList lists are fixed-size, so callers cannot add or remove entries. SOURCE stays
     * first in every list.
     */
    public static List<Language> getLanguages() {
        switch (getCurrentCustomer()) {
            case OCHSNER:
                return Arrays.asList(
                        Language.SOURCE,
                        Language.EN,
                        Language.DE,
                        Language.IT,
                        Language.FR,
                        Language.PL
                );
            case OILON:
                return Arrays.asList(
                        Language.SOURCE,
                        Language.EN,
                        Language.ET,
                        Language.FI,
                        Language.SV
                );
        }
        return Arrays.asList(
                Language.SOURCE,
                Language.EN,
                Language.DE,
                Language.CS,
                Language.SK,
                Language.RU,
                Language.PL,
                Language.HU,
                Language.FI
        );
    }

    public static Theme.BaseStyle getTheme() {
        // Only OILON gets the dark theme.
        switch (getCurrentCustomer()) {
            case OILON:
                return Theme.BaseStyle.DARK;
        }
        return Theme.BaseStyle.LIGHT;
    }

    /**
     * The branded edition hides the advanced settings (autostart, polling speed).
     */
    public static boolean hideAdvancedSettings() {
        return isOchsnerEnabled();
    }

    /**
     * The branded edition keeps the PLC password of local installs unchanged.
     */
    public static boolean isRestrictedCustomer() {
        return isOchsnerEnabled();
    }

    /**
     * Any edition but the product's own.
     */
    public static boolean isVendorEdition() {
        return isNotIxmero();
    }

    /**
     * The launcher screens show their help texts in the generic app only.
     */
    public static boolean showLauncherHelp() {
        return isCustomer(Customer.IXMERO);
    }

    public static boolean isConfigIdHelpEnabled() {
        return showLauncherHelp();
    }

    public static boolean isConnectionHelpShown() {
        return showLauncherHelp();
    }

    public static boolean showHubScreenHelp() {
        return showLauncherHelp();
    }

    /**
     * A branded app lists only its own customer's configurations, so their icons are left out.
     */
    public static boolean hidesConfigIcons() {
        return isNotIxmero();
    }

    /**
     * The dark theme keeps its own (light) text colour in the configuration list.
     */
    public static boolean keepsThemeTextColor() {
        return getTheme() == Theme.BaseStyle.DARK;
    }

    /**
     * The branded touch panels are mounted in landscape.
     */
    public static boolean forcesLandscape() {
        return isNotIxmero();
    }
}
