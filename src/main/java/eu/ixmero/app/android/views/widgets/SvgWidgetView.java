/*
 * Shows a schema widget's SVG as a picture and turns taps on it into device actions. The
 * constructor registers a state listener that re-parses and renders the SVG only when its text
 * hash changes, then posts the picture to the UI thread. A touch listener stores the last press
 * position. The click handler turns that position into percent of the image size and picks the
 * highest-priority action rule whose box contains it. onResume and onPause load or unload the SVG
 * around notifying the registered listeners.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caverock.androidsvg.RenderOptions;

import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.buttons.ButtonBinder;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.app.android.views.SvgPictureView;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.widgetinfo.AdvancedSchemaWidgetInfo;
import eu.ixmero.resourcemanagment.ResourceCache;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.RoleAccess;
import eu.ixmero.widget.SchemaWidget;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Level;
import org.jdom2.Document;

public final class SvgWidgetView extends RelativeLayout implements ListenerHost {

    /**
     * Pairs of state source and callback. Iterating the copy-on-write set works on a snapshot, so
     * adding a listener while notifications run does not disturb them.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();

    /**
     * Hash of the last rendered SVG text. 0 is the reset value after missing data, so the next
     * text is rendered unless its hash is also 0.
     */
    private int svgHash;

    private SchemaWidget widget;
    private SvgPictureView imageView;

    /**
     * Coordinates of the last ACTION_DOWN in image-view pixels, x then y. rememberTouch writes
     * them and onImageClick reads them.
     */
    float[] touchPosition = new float[2];

    public SvgWidgetView(Context context, SchemaWidget widget) {
        super(context);

        this.widget = widget;

        // Gives the widget a resource cache for the current configuration if it has none yet. The
        // cache is stored on the widget, so later views reuse it.
        if (widget.resourceManager == null) {
            widget.resourceManager = ResourceCache.getInstance(getContext().getFilesDir(), GlobalContext.configId);
        }

        // With no cache or no image resource the constructor stops here, leaving imageView null
        // and registering no listener. setPicture, clearPicture and onImageClick all use
        // imageView.
        if (!(widget.resourceManager != null && widget.resourceManager.getResource(widget.getInfo().image) != null)) {
            return;
        }

        ViewUtils.enableHardwareLayer(this);

        // Fit-to-screen widgets fill the parent both ways; the others fill the width and wrap
        // their height. The image view below follows the same rule.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, widget.isFitToScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);

        imageView = new SvgPictureView(context);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, widget.isFitToScreen() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        imageView.setLayoutParams(params);
        imageView.setId(ViewUtils.generateViewId());

        // Returns false so the touch is not consumed and the click listener still fires, reading
        // the position recorded here.
        imageView.setOnTouchListener((v, event) -> rememberTouch(event));
        imageView.setOnClickListener(ButtonClickListener.create(this, widget, context));

        addView(imageView);

        final SvgWidgetView self = this;

        listeners.add(new Pair<StateUpdateRegistrator, Refreshable>(widget, new Refreshable() {

            @Override
            public void refresh() {
                try {
                    String svg = self.widget.getSvgString();

                    // Missing SVG: the hash is reset so that the next text is drawn again, and
                    // StateRefreshRunnable is posted to the UI thread.
                    if (svg == null) {
                        AppLog.warn("No SVG data");

                        self.svgHash = 0;

                        UiThread.runOnUiThread(StateRefreshRunnable.create(self));

                        return;
                    }

                    int hashCode = svg.hashCode();

                    // An equal hash is taken to mean the text is unchanged, so parsing and
                    // rendering are skipped.
                    if (hashCode == self.svgHash) {
                        return;
                    }

                    // The hash is stored before parsing, so text that fails to parse is not tried
                    // again until it changes.
                    self.svgHash = hashCode;

                    com.caverock.androidsvg.SVG svgDocument = com.caverock.androidsvg.SVG.getFromString(svg);
                    final Picture picture = svgDocument.renderToPicture((RenderOptions) null);

                    UiThread.runOnUiThread(PictureRunnable.create(self, picture));
                } catch (Exception | Error e) {
                    AppLog.log(Level.ERROR, e);

                    UiThread.runOnUiThread(LayoutRunnable.create(self));
                }
            }
        }));

        // Fit-to-screen sizes this whole layout, and best-fit sizes only the image view. A widget
        // with neither keeps the wrap-content height.
        if (widget.isFitToScreen()) {
            DisplayUtils.fitViewHeight(this, null);
        } else if (widget.isBestFit()) {
            DisplayUtils.fitImageHeight(imageView, null);
        }
    }

    /**
     * Static helper that replaces the drawable with the rendered picture. It changes a view, so it
     * belongs on the UI thread.
     */
    static void setPicture(SvgWidgetView owner, Picture picture) {
        owner.imageView.setImageDrawable(new PictureDrawable(picture));
    }

    void clearPicture() {
        imageView.setImageDrawable(null);
    }

    /**
     * Only the press is recorded, not later moves. Returning false leaves the event for the click
     * handling.
     */
    boolean rememberTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchPosition[0] = event.getX();
            touchPosition[1] = event.getY();
        }

        return false;
    }

    void onImageClick(SchemaWidget widget, Context context) {
        // Touch position in percent of the image size
        float x = touchPosition[0] * 100.0F / imageView.getWidth();
        float y = touchPosition[1] * 100.0F / imageView.getHeight();

        Document document = widget.getDocument();
        String target = null;

        // Without a document no rule is checked and target stays null.
        if (document != null) {
            // Starting at the lowest long value lets the first hit qualify whatever its priority.
            long priority = Long.MIN_VALUE;

            // The hit rule with the highest priority whose element exists in the document wins
            for (Map.Entry<?, ?> entry : Collections.unmodifiableMap(widget.getInfo().actionRules).entrySet()) {
                for (AdvancedSchemaWidgetInfo.ActionRule rule : Collections.unmodifiableList(((AdvancedSchemaWidgetInfo.ActionRules) entry.getValue()).rules)) {
                    double pointX = x;
                    double pointY = y;

                    // A rule counts only if all four bounds are set and the box is not empty; X
                    // equal to maxX is rejected.
                    boolean validArea = rule.X != null && rule.Y != null && rule.maxX != null && rule.maxY != null
                            && rule.X.floatValue() < rule.maxX.floatValue()
                            && rule.Y.floatValue() < rule.maxY.floatValue();

                    // All four edges are inclusive, so a tap exactly on a border hits.
                    boolean hit = validArea && pointX >= rule.X.floatValue() && pointY >= rule.Y.floatValue()
                            && pointX <= rule.maxX.floatValue() && pointY <= rule.maxY.floatValue();

                    // Because the test is <=, on equal priority the rule reached later in
                    // iteration replaces the earlier one. The map key must name an element present
                    // in the document.
                    if (hit && priority <= rule.getPriority().intValue()
                            && SchemaWidget.findElementById(document, (String) entry.getKey()) != null) {
                        target = rule.target;
                        priority = rule.getPriority().intValue();
                    }
                }
            }
        }

        AbstractDevice device = GlobalContext.sessionManager.findOutputByUid(target);

        // Only a readable device acts. A BaseDevice refreshes its ButtonBinder click action when
        // one exists, a DeviceGroup opens as a screen, and other types do nothing.
        if (RoleAccess.canRead(device)) {
            if (device instanceof BaseDevice) {
                if (ButtonBinder.createClickAction(device, context) != null) {
                    ButtonBinder.createClickAction(device, context).refresh();
                }
            } else if (device instanceof DeviceGroup) {
                MainActivity.getInstance().selectScreen((DeviceGroup) device);
            }
        }

        // Logged for every click, whether or not a device acted.
        AppLog.info("onClick X=" + x + " Y=" + y + " TARGET=" + target);
    }

    @Override
    public void addListener(StateUpdateRegistrator registrator, Refreshable listener) {
        listeners.add(new Pair<StateUpdateRegistrator, Refreshable>(registrator, listener));
    }

    @Override
    public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        // Returns the live set itself, so callers see later additions.
        return listeners;
    }

    @Override
    public void onResume() {
        widget.loadSvg();

        ListenerNotifier.notifyChanged(this);
    }

    @Override
    public void onPause() {
        widget.unloadSvg();

        ListenerNotifier.notifyChangedQuietly(this);
    }

    @Override
    public void onItemsChanged(Collection items) {
        ListenerNotifier.notifyCollectionChanged(this, items);
    }
}
