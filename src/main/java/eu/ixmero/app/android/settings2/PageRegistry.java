package eu.ixmero.app.android.settings2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of settings pages keyed by class name; entries stay registered across
 * calls to loadPages.
 */
public final class PageRegistry {

    /* page mapping */
    private static final Map<String, BasePage> pages = new HashMap<>();

    /**
     * load pages for specific activity
     *
     * @param context  current context
     * @param activity parent activity
     */
    public static void loadPages(Context context, String activity) {
        /* check activity and register pages */
        if (org.apache.commons.lang3.ObjectUtils.equals(activity, MainSettings.class.getName())) {
            /* main page */
            putPage(MainSettings.class.getName(), new MainSettings(context));

            /* localization */
            putPage(LocalizationPage.class.getName(), new LocalizationPage(context));

            /* connection settings */
            putPage(ConnectionSettings.class.getName(), new ConnectionSettings(context));

            /* user management */
            putPage(UsersAndRolesPage.class.getName(), new UsersAndRolesPage(context));
        }

        // The users page is also built here when opened directly, so it exists without the main
        // settings branch. Each branch creates a fresh instance that replaces any earlier one.
        if (org.apache.commons.lang3.ObjectUtils.equals(activity, UsersAndRolesPage.class.getName())) {
            /* user management */
            putPage(UsersAndRolesPage.class.getName(), new UsersAndRolesPage(context));
        }

        /* default pages */
        putPage(AboutSettingsPage.class.getName(), new AboutSettingsPage(context));
        // The default pages are rebuilt and replaced on every call, whatever activity is given.
        putPage(LicensesPage.class.getName(), new LicensesPage(context));
        putPage(HubListFragment.class.getName(), new HubListFragment(context));
    }

    /**
     * register page in registry
     *
     * @param id   page identifier
     * @param page page
     */
    public static void putPage(String id, BasePage page) {
        // An existing page with the same id is replaced, not kept.
        pages.put(id, page);
    }

    /**
     * request a specific page from registry
     *
     * @param id page identifier
     * @return page
     */
    public static BasePage getPage(String id) {
        // Returns null for an id that has not been registered.
        return pages.get(id);
    }
}
