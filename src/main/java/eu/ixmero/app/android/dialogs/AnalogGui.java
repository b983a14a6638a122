/*
 * Builds and shows a dialog of sliders for analog device values. showMultiAnalog resolves an
 * AnalogGroup by UID, keeps its enabled values and hands them to showAnalogs. showAnalogs builds
 * one row per value, with min/max labels, a value label and a seek bar between - and + buttons.
 * Seek bar progress counts steps above the minimum, and TitledProgressListener and ProgressApplier
 * convert it back with the same min and step. seekBars is filled in the same order as nodes, and
 * ProgressApplier, run on OK, relies on that pairing to write each slider's value to its device.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.views.ThumbTouchSeekBar;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.advanced.AnalogGroup;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DecimalUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Class provides access to predefined GUIs for analog devices.
 */
public final class AnalogGui {

    /**
     * Prepares view for analog group object.
     *
     * @param context Android context for the current GUI handling.
     * @param objectId ID of the device to be shown.
     */
    public static void showMultiAnalog(final Context context, final String objectId) {
        final AnalogGroup multiAnalogDevice;

        // A missing UID fails the instanceof test just like an output of another type, so both
        // cases log, show the not-found toast and return.
        if ((GlobalContext.sessionManager.findOutputByUid(objectId) instanceof AnalogGroup)) {
            multiAnalogDevice = (AnalogGroup) GlobalContext.sessionManager.findOutputByUid(objectId);
        } else {
            AppLog.error("MultiAnalogDevice " + objectId + " not found");
            ToastUtils.showToastFromContext(context, R.string.item_not_found);

            return;
        }

        final List<Pair<String, AnalogDeviceValue>> nodes = new ArrayList<>();

        // Iterates a new TreeList built from the group's analogs; disabled values are dropped, and
        // each kept value is paired with its display name as the row label.
        for (final AnalogDeviceValue value : new org.apache.commons.collections4.list.TreeList<>(multiAnalogDevice.analogs)) {
            if (value.isEnabled()) {
                nodes.add(new Pair<>(value.getDisplayName(), value));
            }
        }

        // Calls from here always request the summary, so the min/max labels depend only on each
        // value's isWidgetShowLimits().
        showAnalogs(context, multiAnalogDevice.getDisplayName(), multiAnalogDevice.isReadOnly(), true, nodes);
    }

    /**
     * Prepares view for showing analog objects.
     *
     * @param context Android context for the current GUI handling.
     * @param title Title of the view.
     * @param readOnly Flag for the read-only mode.
     * @param summaryVisible Flag for the summary of analog objects.
     * @param nodes All visible analog object.
     */
    public static void showAnalogs(final Context context, final String title, final boolean readOnly, final boolean summaryVisible, final List<Pair<String, AnalogDeviceValue>> nodes) {
        // Also reached when every analog of a group is disabled.
        if (nodes.isEmpty()) {
            AppLog.log(Level.ERROR, "Error: Multi-analog object contains no analog objects");
            ToastUtils.showToastFromContext(context, R.string.no_items_to_show);

            return;
        }

        final LinearLayout rootLayout = new LinearLayout(context);
        // Rows stack top to bottom.
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // One seek bar per node, in node order; ProgressApplier looks bars up by the node's
        // position, so this pairing must not change.
        final List<AppCompatSeekBar> seekBars = new ArrayList<>(nodes.size());

        int index = 0;
        for (final Pair<String, AnalogDeviceValue> node : nodes) {
            final String name = node.first;
            final AnalogDeviceValue analog = node.second;
            // Odd positions are shaded, so the second, fourth and later rows alternate with the
            // unshaded ones.
            boolean shade = index % 2 == 1;

            final LinearLayout itemRow = new LinearLayout(context);
            itemRow.setOrientation(LinearLayout.HORIZONTAL);
            itemRow.setPadding(0, 0, 0, 0);

            rootLayout.addView(itemRow);

            // The coloured strip on the left of each row is only added outside the flat style.
            if (!CustomerConfig.isFlatStyle()) {
                final TextView highlight = new TextView(context);
                highlight.setLayoutParams(new LinearLayout.LayoutParams(10, ViewGroup.LayoutParams.MATCH_PARENT));

                // If the color is not set in info for shaded item, we must choose custom default color
                if (shade && (analog.getAnalogDeviceInfo().color == null || analog.getAnalogDeviceInfo().color.isEmpty())) {
                    highlight.setBackgroundColor(DisplayUtils.parseHexColor("#00000015"));
                } else {
                    highlight.setBackgroundColor(DisplayUtils.parseHexColor(analog.getAnalogDeviceInfo().color));
                }

                itemRow.addView(highlight);
            }

            final LinearLayout contentColumn = new LinearLayout(context);
            contentColumn.setOrientation(LinearLayout.VERTICAL);
            contentColumn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentColumn.setPadding(0, 0, 0, 0);

            itemRow.addView(contentColumn);

            final AnalogDeviceInfo info = analog.getAnalogDeviceInfo();

            // The shade background goes on the content column, not the row, so the highlight strip
            // keeps its own colour.
            if (shade && !CustomerConfig.isFlatStyle()) {
                contentColumn.setBackgroundDrawable(new ColorDrawable(DisplayUtils.parseHexColor("#00000015")));
            }

            // A row is locked when the whole dialog is read-only or when this value itself is.
            final boolean itemReadOnly = readOnly || analog.isReadOnly();

            // Get min/max limits
            final BigDecimal minD = analog.getMinLimit();
            final BigDecimal maxD = analog.getMaxLimit();

            // Determine step size
            final Double stepSize;
            // Without a write precision, the slider moves in whole units.
            if (info.getWritePrecision() == null) {
                stepSize = 1.0D;
            } else {
                stepSize = info.getWritePrecision().doubleValue();
            }

            final String unit;

            if (analog.getUnit() != null) {
                unit = analog.getUnit();
            } else {
                unit = "";
            }

            // This return, and the two below, abort the whole dialog: rows already built for
            // earlier nodes are discarded and nothing is shown.
            if ((minD == null) || (maxD == null)) {
                // Cannot show UI without defined limits
                ToastUtils.showToastFromContext(context, R.string.unavailable_min_max);

                return;
            }

            // Equal limits are rejected too, which also keeps the slider range and the step count
            // below from being zero.
            if (minD.compareTo(maxD) >= 0) {
                AppLog.warn("Limits of analog device incorrect");
                ToastUtils.showToastFromContext(context, R.string.incorrect_item_settings);

                return;
            }

            if (analog.getBoundValue() == null || !analog.getBoundValue().isKnown() || analog.getBoundValue().getValue() == null) {
                AppLog.warn("Analog gui cannot be displayed because of unknown device state.");
                ToastUtils.showToastFromContext(context, R.string.unavailable_current_state);

                return;
            }

            final int dim13dp = DisplayUtils.dimenToPixels(context, 13.0F, TypedValue.COMPLEX_UNIT_DIP);

            final AppCompatSeekBar seekBar;

            // The current value is clamped into the limits before rounding, so a reading of 120
            // with limits 0..100 is shown as 100.
            final BigDecimal val = DecimalUtils.roundToStep(DecimalUtils.clamp(Double.valueOf(analog.getBoundValue().getValue().doubleValue()), minD, maxD), stepSize);

            final LinearLayout labelRow = new LinearLayout(context);
            labelRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            contentColumn.addView(labelRow);

            final RelativeLayout.LayoutParams minParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            minParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            final TextView min = new TextView(context);
            min.setTextSize(ThemeManager.getSmallSpacing());
            // A plus sign is added only when the info asks for it and the limit is zero or more,
            // so a limit of 0 reads "+0".
            min.setText(context.getString(R.string.min) + ": " + (info.isShowPlusSign() && (minD.compareTo(BigDecimal.ZERO) >= 0) ? "+" : "") + DecimalUtils.roundToStep(minD, stepSize).toPlainString() + unit);
            min.setPadding(dim13dp, 0, 0, 0);
            ThemeManager.applyTextColor(min);

            final RelativeLayout.LayoutParams maxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            maxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            final TextView max = new TextView(context);
            max.setTextSize(ThemeManager.getSmallSpacing());
            max.setText(context.getString(R.string.max) + ": " + (info.isShowPlusSign() && (maxD.compareTo(BigDecimal.ZERO) >= 0) ? "+" : "") + DecimalUtils.roundToStep(maxD, stepSize).toPlainString() + unit);
            max.setPadding(0, 0, dim13dp, 0);
            ThemeManager.applyTextColor(max);

            // The limit labels are hidden, not removed, so the value label's weight still fills
            // the row.
            if (!summaryVisible || !info.isWidgetShowLimits()) {
                min.setVisibility(View.GONE);
                max.setVisibility(View.GONE);
            }

            final Button decrementB = new Button(context);
            decrementB.setGravity(Gravity.CENTER);
            decrementB.setTextSize(ThemeManager.getBaseTextSize());
            decrementB.setText("-");
            decrementB.setMinimumWidth(0);
            decrementB.setMinWidth(0);
            decrementB.setMinimumHeight(0);
            decrementB.setMinHeight(0);
            ThemeManager.applyBackgroundDrawable(decrementB);
            decrementB.setPadding(dim13dp, 0, dim13dp, 0);

            final TextView valueV = new TextView(context);
            valueV.setGravity(Gravity.CENTER);
            valueV.setTextSize(ThemeManager.getBaseTextSize());
            valueV.setMinHeight(DisplayUtils.dimenToPixels(context, 16.0F, TypedValue.COMPLEX_UNIT_DIP));
            // The initial label uses the device's display name; once the progress changes,
            // TitledProgressListener rewrites it with the node's name and a bold value.
            valueV.setText(analog.getDisplayName() + ": " + (info.isShowPlusSign() && (val.doubleValue() >= 0) ? "+" : "") + val.toPlainString() + unit);
            valueV.setPadding(0, 0, 0, 0);

            labelRow.addView(min, minParams);
            // Weight 1 lets the value label take all width left between the min and max labels.
            labelRow.addView(valueV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
            labelRow.addView(max, maxParams);

            final Button incrementB = new Button(context);
            incrementB.setGravity(Gravity.CENTER);
            incrementB.setTextSize(ThemeManager.getBaseTextSize());
            incrementB.setText("+");
            incrementB.setMinimumWidth(0);
            incrementB.setMinWidth(0);
            incrementB.setMinimumHeight(0);
            incrementB.setMinHeight(0);
            ThemeManager.applyBackgroundDrawable(incrementB);
            incrementB.setPadding(dim13dp, 0, dim13dp, 0);

            final LinearLayout sliderRow = new LinearLayout(context);
            sliderRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            sliderRow.setGravity(Gravity.CENTER);

            contentColumn.addView(sliderRow);

            seekBar = new ThumbTouchSeekBar(context);
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
            seekBar.setMinimumHeight(0);
            sliderRow.setMinimumHeight(0);
            ((ThumbTouchSeekBar) seekBar).setColor(ThemeManager.getDialogItemColor());

            sliderRow.addView(decrementB);
            sliderRow.addView(seekBar);
            sliderRow.addView(incrementB);

            // The bar's maximum is the number of whole steps between the limits: min 0, max 100,
            // step 0.5 gives 200. With max 10 and step 3 the quotient 3.33 rounds to 3, so the top
            // reachable value is 9.
            seekBar.setMax((int) Math.round(maxD.subtract(minD).divide(DecimalUtils.toBigDecimal(stepSize), MathContext.DECIMAL64).doubleValue()));

            // Editable rows get the label updater and the ±1-step buttons; the buttons move
            // progress directly, so the change listener updates the label.
            if (!itemReadOnly) {
                seekBar.setOnSeekBarChangeListener(new TitledProgressListener(minD, stepSize, maxD, info, valueV, name, unit));
                incrementB.setOnClickListener(IncrementListener.create(seekBar));
                decrementB.setOnClickListener(DecrementListener.create(seekBar));
            } else {
                seekBar.setEnabled(false);

                incrementB.setEnabled(false);
                incrementB.setAlpha(0.3F);
                decrementB.setEnabled(false);
                decrementB.setAlpha(0.3F);

                // The listeners hold only the root layout, which is where the read-only toast is
                // shown.
                final View.OnClickListener readOnlyLis = ReadOnlyClickListener.create(rootLayout);
                final View.OnLongClickListener readOnlyLLis = ReadOnlyLongClickListener.create(rootLayout);

                sliderRow.setOnClickListener(readOnlyLis);
                sliderRow.setOnLongClickListener(readOnlyLLis);
                seekBar.setOnClickListener(readOnlyLis);
                seekBar.setOnLongClickListener(readOnlyLLis);
                decrementB.setOnClickListener(readOnlyLis);
                decrementB.setOnLongClickListener(readOnlyLLis);
                incrementB.setOnClickListener(readOnlyLis);
                incrementB.setOnLongClickListener(readOnlyLLis);
            }

            // setMax must come before this call, because a ProgressBar clamps progress to its
            // current maximum. Example: value 21.5, min 0, step 0.5 gives progress 43.
            seekBar.setProgress((int) Math.round((val.doubleValue() - minD.doubleValue()) / stepSize));

            seekBars.add(seekBar);

            index++;
        }

        // customView's second argument wraps the rows in a scroll view; Cancel only closes the
        // dialog.
        final MaterialDialog.Builder builder = new AnalogDialog.AnalogDialogBuilder(context).title(title).customView(rootLayout, true).neutralText(R.string.cancel).positiveText(R.string.ok);

        // Only editable dialogs write values on OK; rows that are read-only on their own are
        // skipped inside ProgressApplier.
        if (!readOnly) {
            builder.onPositive(new ProgressApplier(nodes, readOnly, seekBars));
        }

        ThemeManager.showDialogFromBuilder(builder);

        rootLayout.setPadding(0, 0, 0, 0);
    }

}
