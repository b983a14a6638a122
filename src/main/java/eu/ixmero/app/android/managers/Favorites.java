/*
 * Keeps the favorite devices of the current configuration and fills a button layout with them. The
 * state is static and shared with the dialog callbacks: bind stores the layout and widget info and
 * then calls reload. reload reads the saved UID set from preferences, prunes unknown UIDs, falls
 * back to the widget defaults when the set is empty and rebuilds the buttons. The callbacks edit
 * the set, call save and reload, then resume the layout, which reload paused.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.buttons.ButtonFactory;
import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.views.DeviceButtonLayout;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.widgetinfo.FavoritesWidgetInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.util.RoleAccess;
import eu.ixmero.widget.FavoritesWidget;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.log4j.Level;

public final class Favorites
{
    /**
     * Device UIDs in display order; reload always leaves it non-null.
     */
    static Set<String> favorites;

    static DeviceButtonLayout layout;

    private static FavoritesWidgetInfo widgetInfo;

    /**
     * Walks the group tree depth first, subgroups before devices, mapping a label to the UID of
     * each readable, enabled, non-hidden device. A label joins the group path with " / " and
     * appends the formatted state when state text exists: group "Ground floor", device "Lamp",
     * state "On" gives "Ground floor / Lamp (On)". A repeated label keeps its first position but
     * takes the later UID.
     */
    static Map<String, String> collectFavoriteOptions(String prefix, DeviceGroup group)
    {
        final Map<String, String> options = new LinkedHashMap<String, String>();

        // Collect subgroups
        for (DeviceGroup innerGroup : group.getSubGroups()) {
            // An unreadable subgroup is skipped with everything beneath it.
            if (!RoleAccess.canRead(innerGroup)) {
                continue;
            }
            options.putAll(collectFavoriteOptions(
                (prefix.isEmpty() ? innerGroup.getDisplayName() : prefix + " / " + innerGroup.getDisplayName()),
                innerGroup));
        }

        // Collect devices
        for (BaseDevice<?> device : group.getDevices()) {
            if (!device.isEnabled()) {
                continue;
            }

            if (!FavoritesWidgetInfo.isNotHidden(device.getDeviceInfo())
                || !RoleAccess.canRead(device)) {
                continue;
            }

            options.put(
                // Device name
                (prefix.isEmpty() ? device.getDisplayName() : prefix + " / " + device.getDisplayName()) +
                    // Device state
                    (device.getStateText() != null ? " (" + device.getFormattedState() + ")" : ""),
                device.getDeviceInfo().getUid());
        }

        return options;
    }

    static void save()
    {
        if (favorites != null) {
            final String json = GlobalContext.gson.toJson(favorites);
            // The key is per configuration; nothing is written while the config ID or the
            // preferences are missing.
            if (GlobalContext.configId != null && ConfigUtils.prefs != null) {
                // An empty set serialises to "[]", not an empty string, so it is stored rather
                // than removed.
                if ((json == null) || json.isEmpty()) {
                    ConfigUtils.prefs.edit().remove("favorites-" + GlobalContext.configId).commit();
                } else {
                    ConfigUtils.prefs.edit().putString("favorites-" + GlobalContext.configId, json).commit();
                }
            }
        }
    }

    static Collection<String> getWidgetFavorites()
    {
        if (widgetInfo != null) {
            // Keep only the widget favorites compatible with the current configuration
            return CollectionUtils.select(Collections.unmodifiableCollection(widgetInfo.items),
                WidgetFavoritePredicate.getInstance());
        }

        return CollectionUtils.emptyCollection();
    }

    static void reload()
    {
        if (layout == null) {
            AppLog.log(org.apache.log4j.Level.WARN, "No layout for Favorites set");
            return;
        } else {
            // The set is reset and the layout paused and emptied first, so every reload starts
            // with no buttons.
            Favorites.favorites = new LinkedHashSet<>();
            layout.onPause();
            layout.removeAllViews();

        }

        final Context context = layout.getContext();
        // Load favorites
        if (GlobalContext.configId != null && ConfigUtils.prefs != null) {
            final String json = ConfigUtils.prefs.getString("favorites-" + GlobalContext.configId, null);
            if (json != null) {
                // Deserialises into the class of the set just created, a LinkedHashSet, which
                // keeps the saved order.
                Favorites.favorites = GlobalContext.gson.fromJson(json, Favorites.favorites.getClass());
            }
        }

        // Validate existing user selection
        if (Favorites.favorites != null) {
            // retainAll returns true only when it removed UIDs absent from the session, so the set
            // is saved only after pruning.
            if (Favorites.favorites.retainAll(GlobalContext.sessionManager.getAllDeviceNames())) {
                AppLog.warn("Incompatible favorites were removed");
                Favorites.save();
            }
        }

        // In case there are no user favorites,
        // load favorites from widget info
        if (Favorites.favorites == null || Favorites.favorites.isEmpty()) {
            // Also reached after the user clears all favorites, which is how
            // ResetFavoritesCallback restores the defaults.
            if (widgetInfo != null) {
                Favorites.favorites = new LinkedHashSet<String>(getWidgetFavorites());

                if (Favorites.favorites.size() > 0) {
                    AppLog.info("No user favorites, loaded " + Favorites.favorites.size() +
                        " favorites from widget info");
                    Favorites.save();

                    ToastUtils.showToastFromContext(context, R.string.loaded_default_favorites);
                }
            }
        }

        // Add favorite buttons
        if (Favorites.favorites != null && !Favorites.favorites.isEmpty()) {
            for (String uid : Favorites.favorites) {
                try {
                    // A UID whose lookup or button creation throws is logged and skipped, so one
                    // bad entry does not stop the rest.
                    final BaseDevice<?> device = GlobalContext.sessionManager.findOutputByUid(uid);

                    // Skip inaccessible
                    if (!RoleAccess.canRead(device)) {
                        continue;
                    }

                    // Skip disabled
                    if (!device.isEnabled()) {
                        continue;
                    }

                    final DeviceButton button = ButtonFactory.createButton(device, context);

                    // For the listed customers, buttons also show the parent group name.
                    if( Customer.isAnyOf( Customer.IXMERO, Customer.EUROMOST, Customer.SIEMENS, Customer.JAKUB_HORNA ) ) {
                    	button.setIncludeParentName(true);
                    }

                    layout.addView( button );
                } catch (Exception e) {
                    AppLog.warn("Cannot display favorite " + uid);
                }
            }
        } else {
            // Keeps the set non-null for the edit dialog and callbacks even when there is nothing
            // to show.
            Favorites.favorites = new LinkedHashSet<>();
            AppLog.info("No favorites");
        }

        // Add "Select Favorites"
        final DeviceButton modify = ButtonFactory.createTextButton( context.getResources().getString( R.string.select_favorites ), context);
        // The edit button is always appended last, even when no favorites are shown.
        modify.setIcon("internal/list_plus.svg");
        modify.setOnClickListener( FavoritesEditClickListener.getInstance());
        layout.addView( modify );
    }

    public static void bind(FavoritesWidget widget, DeviceButtonLayout layout)
    {
        Favorites.layout = layout;
        // Widget info must be set before reload, which reads it for the default favorites.
        Favorites.widgetInfo = widget.getInfo();

        reload();
    }
}
