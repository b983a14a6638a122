/*
 * Builds the Android view for a widget model by testing its runtime type against a fixed chain of
 * branches and constructing the matching view. Accessible widgets then get their starting
 * visibility and a VisibilityListener that keeps it in step with the widget's active state. The
 * result is null when the role cannot read the widget, no branch matches, a schema widget has no
 * usable picture, or construction throws. createHeaderWidget builds header views with an optional
 * play target, a text updater and a visibility updater.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import eu.ixmero.app.android.managers.Favorites;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.LinksWidgetManager;
import eu.ixmero.app.android.managers.PresetBar;
import eu.ixmero.app.android.managers.SchemaSelector;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.DeviceButtonLayout;
import eu.ixmero.app.android.views.LinearLayoutViewLifeCycle;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.info.widgetinfo.SchemaWidgetInfo;
import eu.ixmero.resourcemanagment.ResourceCache;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.RoleAccess;
import eu.ixmero.widget.AdvancedPresetsWidget;
import eu.ixmero.widget.AlarmsWidget;
import eu.ixmero.widget.ClockWidget;
import eu.ixmero.widget.FavoritesWidget;
import eu.ixmero.widget.HeaderWidget;
import eu.ixmero.widget.HtmlWidget;
import eu.ixmero.widget.ImageWidget;
import eu.ixmero.widget.InfoWidget;
import eu.ixmero.widget.LinksWidget;
import eu.ixmero.widget.NavigationWidget;
import eu.ixmero.widget.PdfWidget;
import eu.ixmero.widget.PresetsWidget;
import eu.ixmero.widget.SchemaWidget;
import eu.ixmero.widget.SchemaWidget2;
import eu.ixmero.widget.TrendsWidget;
import eu.ixmero.widget.WeatherWidget;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class WidgetFactory {

    public static View createWidget(Context context, InfoWidget widget) {
        View view = null;

        try {
            // Unreadable widgets get no view at all, so callers must accept null.
            if (!RoleAccess.canRead(widget)) {
                return null;
            } else if (widget instanceof HeaderWidget) {
                // On this path the widget itself is both the text source and the play target
                // holder, and no item is passed, so visibility is handled by the common code
                // below.
                view = createHeaderWidget(context, LanguageManager.translate2(widget.getName()), null, widget, (HeaderWidget) widget);
            } else if (widget instanceof HtmlWidget) {
                // Padding of 10 density-independent units, applied on all four sides.
                int padding = DisplayUtils.dimenToPixels(context, 10, TypedValue.COMPLEX_UNIT_DIP);

                HtmlTextView textView = new HtmlTextView(context, (HtmlWidget) widget);

                textView.setPadding(padding, padding, padding, padding);
                // LinkMovementMethod lets taps reach and follow the links in the HTML text.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ThemeManager.getMediumSpacing());

                view = textView;
            } else if (widget instanceof TrendsWidget) {
                view = new TrendsChartWidget(context, (TrendsWidget) widget);
            } else if (widget instanceof ImageWidget) {
                int padding = DisplayUtils.dimenToPixels(context, 10, TypedValue.COMPLEX_UNIT_DIP);

                view = new ImageWidgetView(context, (ImageWidget) widget, padding);
            } else if (widget instanceof SchemaWidget2) {

                // The best schema is chosen against the set of all device names in the session;
                // the HashSet drops duplicate names.
                final Collection<String> menuItemNames = GlobalContext.sessionManager.getAllDeviceNames();
                final List<SchemaWidgetInfo.Schema> fixed = ((SchemaWidget2) widget).getInfo().schemas;

                SchemaWidgetInfo.Schema bestSchema = SchemaSelector.findBestSchema(new HashSet<String>(menuItemNames), Collections.unmodifiableList(fixed));

                ResourceCache resourceManager = ResourceCache.getInstance(context.getFilesDir(), GlobalContext.configId);

                // No fitting schema, no cache, or a missing picture resource returns null
                // directly, which also skips the visibility wiring below.
                if (bestSchema == null || resourceManager == null || resourceManager.getResource(bestSchema.pictureResource) == null) {
                    return null;
                }

                // The schema view is wrapped, so the visibility and listener-host checks below
                // apply to the wrapper, not to SchemaWidgetView.
                LinearLayoutViewLifeCycle layout = new LinearLayoutViewLifeCycle(context);
                SchemaWidgetView schemaWidget = new SchemaWidgetView(context, bestSchema, (SchemaWidget2) widget);

                layout.addView(schemaWidget);

                view = layout;
            } else if (widget instanceof SchemaWidget) {
                // An SvgWidgetView with no image resource stays empty but is still returned.
                view = new SvgWidgetView(context, (SchemaWidget) widget);
            } else if (widget instanceof WeatherWidget) {
                view = new WeatherWidgetView(context, (WeatherWidget) widget);
            } else if (widget instanceof PresetsWidget) {
                // Presets, favorites and links share a full-width, wrap-height DeviceButtonLayout
                // and differ only in the manager that fills it.
                view = new DeviceButtonLayout(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                PresetBar.attachContainer((DeviceButtonLayout) view);
            } else if (widget instanceof FavoritesWidget) {
                view = new DeviceButtonLayout(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                Favorites.bind((FavoritesWidget) widget, (DeviceButtonLayout) view);
            } else if (widget instanceof LinksWidget) {
                view = new DeviceButtonLayout(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                LinksWidgetManager.showLinks((LinksWidget) widget, (DeviceButtonLayout) view);
            } else if (widget instanceof ClockWidget) {
                view = new ClockWidgetView(context, (ClockWidget) widget);
            } else if (widget instanceof NavigationWidget) {
                view = new PagerNavigationView(context, (NavigationWidget) widget);
            } else if (widget instanceof AdvancedPresetsWidget) {
                view = new AdvancedPresetsLayout(context, (AdvancedPresetsWidget) widget);
            } else if (widget instanceof PdfWidget) {
                view = new PdfWidgetView(context, (PdfWidget) widget);
            } else if (widget instanceof AlarmsWidget) {
                view = new AlarmsWidgetView(context, ((AlarmsWidget) widget));
            }

            // Inaccessible widgets keep the default visibility and get no visibility listener.
            if (widget.isAccessible() && view != null) {
                // Sets the starting visibility now rather than waiting for the listener's first
                // refresh.
                view.setVisibility(widget.isActive() ? View.VISIBLE : View.GONE);

                VisibilityListener visibilityListener = new VisibilityListener(widget, view);

                // A ListenerHost keeps the pair itself; any other view falls back to registering
                // the listener on the widget for CHANGE events.
                if (view instanceof ListenerHost) {
                    ((ListenerHost) view).addListener(widget, visibilityListener);
                } else {
                    AppLog.warn("Attaching nonViewLifeCycle as a visibility listener");

                    widget.addListener(true, ChangeEvent.CHANGE, visibilityListener);
                }
            }
        } catch (Exception e) {
            // Any exception during construction is logged with the widget uid and gives null
            // rather than propagating.
            AppLog.error("Cannot create widget " + widget.info.getUid(), e);

            return null;
        }

        return view;
    }

    /**
     * Builds a header view. A HeaderWidget with a target device makes a tap run that device's
     * action and adds the play icon. playButtonAction, if given, drives the text, and item, if
     * accessible, drives visibility.
     */
    public static HeaderWidgetView createHeaderWidget(Context context, String initialText, AbstractDevice item, AbstractDevice playButtonAction, HeaderWidget playButtonTarget) {
        HeaderWidgetView view = new HeaderWidgetView(context);

        // A null HeaderWidget, or one without a target, gives no click listener and no icon.
        AbstractDevice targetItem = playButtonTarget == null ? null : playButtonTarget.target;

        if (targetItem != null) {
            view.setOnClickListener(ActionTargetClickListener.createClickListener(targetItem, context));
        }

        // Initial text Hall with a target becomes Hall, a space and the icon; with no target it
        // stays Hall.
        String playIcon = targetItem == null ? "" : " " + ViewUtils.playIcon;

        view.setText(initialText + playIcon);

        // Styling gets the header widget's info, or null when no HeaderWidget was passed.
        ThemeManager.styleHeader(view, playButtonTarget == null ? null : playButtonTarget.getInfo());

        if (playButtonAction != null) {
            // Each refresh rewrites the text from playButtonAction's translated name, so
            // initialText is only shown until the first update.
            view.addListener(playButtonAction, HeaderTextUpdater.createTextUpdater(view, playButtonAction, targetItem));
        }

        if (item != null) {
            // An inaccessible item leaves the header at the default VISIBLE and adds no visibility
            // updater.
            if (item.isAccessible()) {
                view.setVisibility(item.isActive() ? View.VISIBLE : View.GONE);

                view.addListener(item, HeaderVisibilityUpdater.createVisibilityUpdater(item, view));
            }
        }

        return view;
    }
}
