/*
 * Relative layout that shows an ImageWidget's picture, aligned and padded according to its
 * ImageWidgetInfo. The constructor registers a refresher for the model in the listener set. On
 * each refresh it takes the icon path from the state device's hint, or from the info's static
 * image when there is no state device. Only when that path differs from the stored iconPath does
 * it update the field and post ImageWidgetRefreshTask to the UI thread. That task reads iconPath
 * and widgetModel directly to rebuild the child view. ListenerNotifier is handed this host on
 * resume, pause and item changes.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.widgetinfo.ImageWidgetInfo;
import eu.ixmero.widget.ImageWidget;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ImageWidgetView  extends RelativeLayout implements ListenerHost {
    /**
     * Copy-on-write set, so registrations can be added while a notifier iterates over it.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    /**
     * Package-visible so that ImageWidgetRefreshTask can read the model's info and size flags.
     */
    ImageWidget widgetModel;
    /**
     * Last icon path applied. It stays null until a refresh finds a different path.
     */
    String iconPath;

    public ImageWidgetView(Context context, ImageWidget imageModel, int padding) {
        super(context);
        this.widgetModel = imageModel;
        final ImageWidgetInfo info = imageModel.getInfo();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A null alignment and any value other than LEFT or RIGHT both centre the image.
        if (info.getAlign() != null) {
            switch (info.getAlign()) {
                case LEFT:
                    setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case RIGHT:
                    setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                case CENTER:
                    setGravity(Gravity.CENTER);
                    break;
                default:
                    setGravity(Gravity.CENTER);
                    break;
            }
        } else {
            setGravity(Gravity.CENTER);
        }

        // The padding argument is applied to all four sides, and only when the info asks for
        // padding.
        if (info.padding) {
            setPadding(padding, padding, padding, padding);
        }

        final ImageWidgetView self = this;
        this.listeners .add( new Pair<StateUpdateRegistrator, Refreshable>(imageModel,
                new Refreshable() {
                    @Override
                    public void refresh() {
                        String icon;
                        if (imageModel.stateDevice == null) {
                            icon = imageModel.getInfo().image;
                        } else {
                            icon = imageModel.stateDevice.getHint();
                        }
                        // Null-tolerant comparison: repeated refreshes with the same path,
                        // including null, cause no UI work.
                        if (!org.apache.commons.lang3.ObjectUtils.equals(self.iconPath, icon)) {
                            self.iconPath = icon;
                            new StringBuilder().append("Image Widget ").append(imageModel.getName()).append(" icon --> ").append(self.iconPath);
                            UiThread.runOnUiThread(ImageWidgetRefreshTask.create(self));
                        }
                    }
                }) );


        // Fit-to-screen sizes the container here, and ImageWidgetRefreshTask then gives the child
        // a MATCH_PARENT height.
        if (imageModel.isFitToScreen()) {
            DisplayUtils.fitViewHeight(this, null);
        }
    }

    @Override
    public void addListener(StateUpdateRegistrator device, Refreshable refreshable) {
        listeners.add(new Pair<StateUpdateRegistrator, Refreshable>(device, refreshable));
    }

    @Override
    public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        return listeners;
    }

    @Override
    public void onItemsChanged(Collection items) {
        ListenerNotifier.notifyCollectionChanged(this, items);
    }


    @Override
    public void onPause() {
        ListenerNotifier.notifyChangedQuietly(this);
    }

    @Override
    public void onResume() {
        ListenerNotifier.notifyChanged(this);
    }

}
