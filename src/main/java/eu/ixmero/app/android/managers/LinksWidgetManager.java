/*
 * Fills a given container with one button per link from a links widget's info and keeps the
 * container, info and displayed links in static fields. Only items whose URL passes
 * LinksWidgetInfo.isHttpUrl are shown, in the item order that LinkedHashSet keeps. A tap opens the
 * URL through an ACTION_VIEW intent, and a long press shows it in a toast.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import eu.ixmero.app.android.buttons.ButtonFactory;
import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.info.widgetinfo.LinksWidgetInfo;
import eu.ixmero.info.widgetinfo.LinksWidgetInfo.LinkInfo;
import eu.ixmero.widget.LinksWidget;
import eu.ixmero.util.AppLog;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.log4j.Level;

public final class LinksWidgetManager {

    /**
     * Static state replaced on every showLinks call, so it reflects only the most recent widget
     * shown.
     */
    private static ViewGroup linksLayout;
    private static LinksWidgetInfo widgetInfo;
    private static Set<LinkInfo> links;

    public static void showLinks(final LinksWidget widget, final ViewGroup container) {
        linksLayout = container;
        widgetInfo = widget.getInfo();

        if (linksLayout == null) {
            AppLog.log(Level.WARN, "No layout for links set");
            return;
        }

        // The link set is rebuilt and the container emptied on every call, so repeated calls do
        // not stack duplicate buttons.
        links = new LinkedHashSet<LinkInfo>();
        linksLayout.removeAllViews();

        final Context context = linksLayout.getContext();

        if (links == null || links.isEmpty()) {
            if (widgetInfo != null) {
                // only links with a valid url are taken from the widget info
                links = new LinkedHashSet<LinkInfo>(CollectionUtils.select(
                        Collections.unmodifiableSet(widgetInfo.items), new Predicate<LinkInfo>() {
                            @Override
                            public boolean evaluate(LinkInfo link) {
                                return LinksWidgetInfo.isHttpUrl(link.getUrl());
                            }
                        }));

                if (links.size() > 0) {
                    AppLog.info("No user links, loaded " + links.size() + " links from widget info");
                }
            }
        }

        // With no usable links, the container is left empty and links is reset to an empty set
        // rather than null.
        if (links == null || links.isEmpty()) {
            links = new LinkedHashSet<LinkInfo>();
            AppLog.info("No links");
            return;
        }

        for (final LinkInfo info : links) {
            try {
                final DeviceButton button = ButtonFactory.createTextButton(info.name, context);
                button.setIcon(info.icon);
                // Each button is set up inside its own try block, so a bad color or icon only
                // skips that link.
                button.setColor(DisplayUtils.parseHexColor(info.color));

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Each press parses the URL again. Failures, such as having no app
                            // that handles the URL, are logged rather than thrown.
                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
                        } catch (final Exception e) {
                            AppLog.error("Cannot open " + info.getUrl(), e);
                        }
                    }
                });

                button.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ToastUtils.showToast(button, info.getUrl());
                        // Returning true consumes the long press, so it does not also count as a
                        // click.
                        return true;
                    }
                });

                linksLayout.addView(button);
            } catch (final Exception e) {
                AppLog.warn("Cannot display favorite " + info.getUrl());
            }
        }
    }
}
