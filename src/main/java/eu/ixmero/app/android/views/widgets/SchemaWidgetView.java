/*
 * Shows a schema image with device buttons laid over it and relays lifecycle and item changes to
 * its buttons and listeners. The constructor builds the image view, adds a button for each schema
 * entry whose device is readable and enabled, and picks a height-fitting strategy from the widget
 * data. Each real size change recomputes the scale and posts a SchemaLayoutRunnable that positions
 * and styles the buttons. A click toggles fullscreen through FullscreenClickListener, whose dialog
 * listeners change the package-private fullscreen flag, image view and background.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.ixmero.app.android.buttons.ButtonBinder;
import eu.ixmero.app.android.buttons.SchemaButtonView;
import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.app.android.views.ResizableImageView;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.widgetinfo.SchemaWidgetInfo;
import eu.ixmero.util.RoleAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SchemaWidgetView extends RelativeLayout implements ListenerHost {

    /**
     * Read by the layout runnable for default text size, color and alpha.
     */
    SchemaWidgetInfo.Schema schema;
    private eu.ixmero.widget.SchemaWidget2 config;
    final int paddingLeft;
    final int paddingRight;
    final int paddingTop;
    final int paddingBottom;
    private final int defaultTextSize;
    /**
     * Multiplier for button text size and padding, first set from display density and recomputed
     * on every non-zero size change.
     */
    float scale;
    /**
     * Holds only buttons whose device passed the read and enabled check; the layout runnable and
     * lifecycle methods iterate this list.
     */
    final List<SchemaButtonView> buttons;
    ResizableImageView imageView;
    /**
     * True while the view sits in the fullscreen dialog; set by the click listener and cleared on
     * dismiss.
     */
    boolean fullscreen;
    /**
     * Set once any button coordinate exceeds 100 and never reset, so one such button switches
     * every button to absolute positioning.
     */
    boolean absolutePositions;
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners;

    public SchemaWidgetView(Context context, SchemaWidgetInfo.Schema schemaWidget, eu.ixmero.widget.SchemaWidget2 data) {
        super(context);

        this.defaultTextSize = 16;
        this.paddingLeft = DisplayUtils.dimenToPixels(this.getContext(), 8.0F, TypedValue.COMPLEX_UNIT_DIP);
        this.paddingRight = DisplayUtils.dimenToPixels(this.getContext(), 8.0F, TypedValue.COMPLEX_UNIT_DIP);
        this.paddingTop = DisplayUtils.dimenToPixels(this.getContext(), 2.0F, TypedValue.COMPLEX_UNIT_DIP);
        this.paddingBottom = DisplayUtils.dimenToPixels(this.getContext(), 1.0F, TypedValue.COMPLEX_UNIT_DIP);
        // Four divided by the pixels per dp unit, so a dp unit of 2 pixels gives an initial scale
        // of 0.5.
        this.scale = 4.0F / DisplayUtils.getDpUnitInPixels(this.getContext());
        this.buttons = new ArrayList();
        this.listeners = new CopyOnWriteArraySet();
        this.schema = schemaWidget;
        this.config = data;
        ViewUtils.enableHardwareLayer(this);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER);
        this.imageView = new ResizableImageView(this.getContext());
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.imageView.setAdjustViewBounds(true);
        // Only default-sized widgets cap the image at 800 dp wide; the fullscreen listener lifts
        // this cap and restores it on dismiss.
        if (data.isDefaultSize()) {
            this.imageView.setMaxWidth(DisplayUtils.dimenToPixels(this.getContext(), 800.0F, TypedValue.COMPLEX_UNIT_DIP));
        }

        // Fit-to-screen widgets let the image fill the layout height; others wrap the image's own
        // height.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, data.isFitToScreen() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        this.imageView.setLayoutParams(params);
        this.imageView.setId(ViewUtils.generateViewId());
        imageView.setImageDrawable(ImageCache.loadDrawable(this.getContext(), schemaWidget.pictureResource));
        this.addView(this.imageView);

        // Iterates a read-only view of the schema's button map, whose keys are used as device
        // uids.
        for(Map.Entry<String, SchemaWidgetInfo.SchemaButtonInfo> entry : Collections.unmodifiableMap(schemaWidget.buttons).entrySet()) {
            BaseDevice device = GlobalContext.sessionManager.findOutputByUid(entry.getKey());
            // Devices the current role cannot read, or disabled ones, get no button at all.
            if (RoleAccess.canRead(device) && device.isEnabled()) {
                SchemaWidgetInfo.SchemaButtonInfo info = entry.getValue();
                final SchemaButtonView button = new SchemaButtonView(this.getContext(), info, device);
                this.buttons.add(button);
                DeviceGroup group = GlobalContext.sessionManager.findSubGroupOf(device.getInfo().getUid());
                // With a sub-group, the long-press text is the group name, an icon and the device
                // name, each separated by a space; without one, only the device name.
                String name = (group != null ? group.getName() + " " + ViewUtils.playIcon + " " : "") + device.getName();
                button.setOnLongClickListener(ButtonLongClickListener.createLongClickListener(this, name));
                // The view returned by the binder is the one laid out and added, while the list
                // above holds the button created before binding.
                SchemaButtonView buttonView = (SchemaButtonView) ButtonBinder.bindClickListener(button, device, this.getContext());
                // Buttons are aligned to the image's top-left corner; the layout runnable then
                // offsets them by translation.
                LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                buttonParams.addRule(ALIGN_LEFT, this.imageView.getId());
                buttonParams.addRule(ALIGN_TOP, this.imageView.getId());
                buttonView.setLayoutParams(buttonParams);
                this.addView(buttonView);
                SchemaWidgetInfo.SchemaButtonInfo buttonInfo = buttonView.getInfo();
                // Coordinates above 100 cannot be percentages, so they are treated as absolute positions
                if (buttonInfo != null && (buttonInfo.x > 100 || buttonInfo.y > 100)) {
                    this.absolutePositions = true;
                }
            }
        }

        // Clicking the layout toggles between normal and fullscreen display.
        this.setOnClickListener(new FullscreenClickListener(this));
        if (data.isFitToScreen()) {
            // Height follows the fitted value, or MATCH_PARENT while fullscreen. Layout
            // params are reassigned only when the value differs, which avoids needless relayouts.
            DisplayUtils.fitViewHeight(this, (height) -> {
                Integer h = this.fullscreen ? LayoutParams.MATCH_PARENT : height;
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                if (!h.equals(layoutParams.height)) {
                    layoutParams.height = h;
                    this.setLayoutParams(layoutParams);
                }
            });
        } else if (data.isBestFit()) {
            // Best-fit caps the image's maximum height instead of the layout height; in fullscreen
            // the cap becomes unlimited, and it is only changed when the value differs.
            DisplayUtils.fitImageHeight(this.imageView, (height) -> {
                Integer maxHeight = this.fullscreen ? Integer.MAX_VALUE : height;
                if (!maxHeight.equals(this.imageView.getMaxHeightAnyApi())) {
                    if (!this.fullscreen) {
                        this.imageView.setMaxHeight(maxHeight);
                    } else {
                        this.imageView.setMaxHeight(Integer.MAX_VALUE);
                    }
                }

            });
        }

        this.requestLayout();
    }

    @Override
    public final void addListener(StateUpdateRegistrator stateUpdateRegistrator, Refreshable refreshable) {
        this.listeners.add(new Pair(stateUpdateRegistrator, refreshable));
    }

    @Override
    public final Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        return this.listeners;
    }

    @Override
    public final void onResume() {
        // Listeners are notified first, then each button is resumed in list order.
        ListenerNotifier.notifyChanged(this);
        Iterator iterator = this.buttons.iterator();

        while(iterator.hasNext()) {
            SchemaButtonView button = (SchemaButtonView)iterator.next();
            button.onResume();
        }

    }

    @Override
    public final void onPause() {
        // Listeners are notified quietly before each button is paused.
        ListenerNotifier.notifyChangedQuietly(this);
        Iterator iterator = this.buttons.iterator();

        while(iterator.hasNext()) {
            SchemaButtonView button = (SchemaButtonView)iterator.next();
            button.onPause();
        }

    }

    @Override
    public final void onItemsChanged(Collection<BaseDevice<?>> changedItems) {
        // Changed items go to the widget config first, then to every button.
        this.config.onItemsChanged(changedItems);
        Iterator iterator = this.buttons.iterator();

        while(iterator.hasNext()) {
            SchemaButtonView button = (SchemaButtonView)iterator.next();
            button.onItemsChanged(changedItems);
        }

    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped, so scale and button layout are computed only once the view has
        // real dimensions.
        if (w != 0 && h != 0) {
            // Scale is image scale × 4 / pixels per dp × image width resolution / 2048; image
            // scale 1, a dp unit of 2 pixels and a 2048-pixel image give 2.
            this.scale = this.imageView.getScale() * 4.0F / DisplayUtils.getDpUnitInPixels(this.getContext()) * (float)this.imageView.getImageWidthResolution() / 2048.0F;
            new StringBuilder("Schema ").append(this.schema).append(" size changed to ").append(w).append("x").append(h)
                    .append(", size multiplier ").append(this.scale);
            // The new scale is stored before the layout runnable is posted, so the runnable reads
            // the updated value.
            UiThread.runOnUiThread(SchemaLayoutRunnable.createLayoutRunnable(this));
        }
    }

}
