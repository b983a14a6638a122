package eu.ixmero.app.android.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.UiThread;

/**
 * One row of a settings page: icon, title and summary. Subclasses set their fields after the
 * constructor, so the row is drawn by refresh(), never from the constructor.
 */
public abstract class SettingsItem extends LinearLayout implements View.OnClickListener {
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView summaryView;

    public SettingsItem(Context context) {
        super(context);

        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        int iconSize = 3 * padding;
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = padding;
        addView(iconView, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameView = new TextView(context);
        summaryView = new TextView(context);
        texts.addView(nameView);
        texts.addView(summaryView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        setOnClickListener(this);
    }

    public int getIconResource() {
        return 0;
    }

    public String getIcon() {
        return null;
    }

    public int getTitleResource() {
        return 0;
    }

    public String getTitleString() {
        return null;
    }

    public abstract String getSummary();

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getSummaryView() {
        return summaryView;
    }

    /**
     * Redraws the row on the UI thread; callable from any thread.
     */
    public void refresh() {
        UiThread.runOnUiThread(BaseRefreshRunnable.create(this));
    }

    static void render(SettingsItem item) {
        Context context = item.getContext();

        int titleResource = item.getTitleResource();
        item.nameView.setText(titleResource != 0 ? context.getString(titleResource) : item.getTitleString());

        int iconResource = item.getIconResource();
        Drawable icon = iconResource != 0 ? ImageCache.loadResource(context, iconResource) : ImageCache.loadDrawable(context, item.getIcon());
        item.iconView.setImageDrawable(icon);

        String summary = item.getSummary();
        item.summaryView.setText(summary);
        item.summaryView.setVisibility(summary == null ? GONE : VISIBLE);

        ThemeManager.styleListItem(item);
    }
}
