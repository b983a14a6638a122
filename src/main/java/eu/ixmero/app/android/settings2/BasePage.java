package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import eu.ixmero.app.android.settings.SettingsItem;

/**
 * A settings page: a vertical list of settings items, shown by SettingsFragment. The context is
 * the hosting activity.
 */
public abstract class BasePage extends LinearLayout {
    private final List<SettingsItem> items = new ArrayList<>();

    public BasePage(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void addItem(SettingsItem item) {
        items.add(item);
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        item.refresh();
    }

    public void addItems(SettingsItem... newItems) {
        for (SettingsItem item : newItems) {
            addItem(item);
        }
    }

    public void clearItems() {
        items.clear();
        removeAllViews();
    }

    public List<SettingsItem> getSettingsItems() {
        return new ArrayList<>(items);
    }

    public int getTitleResource() {
        return 0;
    }

    public String getTitleString() {
        return null;
    }

    public String getTitle() {
        int titleResource = getTitleResource();
        return titleResource != 0 ? getContext().getString(titleResource) : getTitleString();
    }

    /**
     * Called by SettingsFragment when the page is shown; summaries are redrawn, since a sub-page
     * or dialog may have changed them.
     */
    public void onResume() {
        for (SettingsItem item : items) {
            item.refresh();
        }
    }

    public void onPause() {
    }
}
