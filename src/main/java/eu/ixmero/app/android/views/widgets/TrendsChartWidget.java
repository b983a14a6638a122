/*
 * Shows a line chart of stored trend values for one trends widget, next to a column of buttons for
 * refresh, fullscreen, zoom, trend selection and time-range selection. The constructor restores
 * the shown trend addresses and the selected interval from stored JSON config, builds the buttons
 * and the chart, and makes the trends device listener call sync whenever its state is known. sync
 * sends one read request per shown trend, each with a callback that shares a countdown, while
 * refreshCallback rebuilds the chart from the device's stored items cut to the interval and then
 * ends the sync. The syncing and resyncPending flags serialize refreshes: a sync requested during
 * another one is remembered and run once the running one finishes. Changes to the selection and to
 * the interval are written back to preferences, keyed by config id and widget uid.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.gson.reflect.TypeToken;

import eu.ixmero.app.R;
import eu.ixmero.app.android.buttons.ButtonFactory;
import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.app.android.dialogs.AnalogDialog.AnalogDialogBuilder;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.DateTimeUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.DeviceButtonLayout;
import eu.ixmero.app.android.views.TrendsMarkerView;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Action;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.member.action.ReadTrendAction;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.advanced.DateTimeControl;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.functional.Consumer;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.widgetinfo.TrendsWidgetInfo;
import eu.ixmero.trends.DelayedNotifier;
import eu.ixmero.trends.TrendItem;
import eu.ixmero.trends.TrendsDevice;
import eu.ixmero.trends.TrendsInterval;
import eu.ixmero.value.ValueStatus;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DecimalUtils;
import eu.ixmero.widget.TrendsWidget;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unchecked")
public final class TrendsChartWidget extends RelativeLayout implements CollectionListener {

    private static final long startEpochSeconds = System.currentTimeMillis() / 1000; // keeps Entry x values small
    private TrendsDevice trendsManager;
    DeviceButtonLayout buttonLayout;
    LineChart chart;
    /**
     * This default applies only when no stored range exists for this widget's uid.
     */
    TrendsInterval interval = TrendsInterval.LAST_HOUR;
    DeviceButton refreshButton;
    private DeviceButton calendarButton;
    TrendsWidget widgetHost;
    TrendsWidgetInfo widgetInfo;
    /**
     * Holds the addresses of the trends drawn on the chart. The set is also the lock shared by
     * sync and applyTrendSelection, and this live set is what gets stored under the widget's uid
     * when the selection is persisted.
     */
    final Set<String> shownTrendAddresses;
    /**
     * Null means the measured width is not capped.
     */
    private Integer maxWidth;
    /**
     * syncing stays true from the start of a sync until refreshCallback finishes. resyncPending
     * records that another sync was requested in the meantime.
     */
    volatile boolean syncing;
    volatile boolean resyncPending;
    /**
     * Set by the fullscreen toggle. While it is true, the fit-to-screen height callback leaves the
     * layout height alone.
     */
    boolean fullscreen;
    /**
     * The default button width after scaling. It is also the unit for the button column width and
     * for the chart height when not fitting the screen.
     */
    int buttonWidth;

    public TrendsChartWidget(Context context, TrendsWidget widgetHost) {
        super(context);
        this.widgetHost = widgetHost;
        widgetInfo = widgetHost.getInfo();
        trendsManager = widgetHost.getController().specialDevices.trendsManager;

        // restore shown graphs from config
        String graphsJson = ConfigUtils.getGraphs();
        // A stored value that is missing or cannot be parsed leaves graphs null, so the defaults
        // below are used.
        HashMap<String, Set<String>> graphs = null;
        try {
            if (graphsJson != null) {
                graphs = GlobalContext.gson.fromJson(graphsJson, new TypeToken<HashMap<String, Set<String>>>() {
                }.getType());
            }
        } catch (Exception e) {
            AppLog.warn("Could not deserialize graph list", e);
        }

        // A stored entry for this uid wins even when it is an empty set, which shows no trends.
        // Only when there is no such entry are the trends flagged shown in the widget info used.
        if (graphs != null && graphs.get(widgetInfo.getUid()) != null) {
            shownTrendAddresses = graphs.get(widgetInfo.getUid());
        } else {
            shownTrendAddresses = new HashSet<>();
            for (TrendsWidgetInfo.TrendInfo trendInfo : Collections.unmodifiableList(widgetInfo.trends)) {
                // ObjectUtils.equals treats a null shown flag as not shown.
                if (ObjectUtils.equals(trendInfo.shown, Boolean.TRUE)) {
                    shownTrendAddresses.add(trendInfo.address);
                }
            }
        }

        // restore interval selection from config
        String rangesJson = ConfigUtils.getGraphRanges();
        HashMap<String, Integer> ranges = null;
        try {
            if (rangesJson != null) {
                ranges = GlobalContext.gson.fromJson(rangesJson, new TypeToken<HashMap<String, Integer>>() {
                }.getType());
            }
        } catch (Exception e) {
            AppLog.warn("Could not deserialize graph ranges", e);
        }

        if (ranges != null && ranges.get(widgetInfo.getUid()) != null) {
            // The stored value is the index into TrendsInterval.values that applyInterval wrote.
            interval = TrendsInterval.values[ranges.get(widgetInfo.getUid())];
        }

        // The default width is scaled by the same clamped factor that setScale later applies to
        // the button layout.
        buttonWidth = (int) (DeviceButtonLayout.getDefaultButtonWidth(context)
                * ThemeManager.getClampedAlpha());

        ViewUtils.disableHardwareLayer(this);
        setBackgroundColor(ThemeManager.getBackgroundColor());
        // Adds 5 dp of bottom padding below the chart and buttons.
        setPadding(0, 0, 0, DisplayUtils.dimenToPixels(getContext(), 5f, TypedValue.COMPLEX_UNIT_DIP));

        buttonLayout = new DeviceButtonLayout(getContext());
        buttonLayout.setScale(ThemeManager.getClampedAlpha());

        // Fit-to-screen widgets get a column one button wide and others a column two buttons wide.
        // exitFullscreen restores the same widths.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                buttonWidth * (widgetHost.isFitToScreen() ? 1 : 2), ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        buttonLayout.setLayoutParams(buttonParams);
        buttonLayout.setId(ViewUtils.generateViewId());
        addView(buttonLayout);

        // The refresh button's icon and clickability are later switched by updateRefreshButton
        // while a sync runs.
        refreshButton = ButtonFactory.createIconButton("internal/refresh", getContext(), true);
        final DeviceButton fullscreenButton =
                ButtonFactory.createIconButton("internal/fullscreen_enter", getContext(), true);
        final DeviceButton zoomInButton = ButtonFactory.createIconButton("internal/zoom_in", getContext(), true);
        final DeviceButton zoomOutButton = ButtonFactory.createIconButton("internal/zoom_out", getContext(), true);
        final DeviceButton listPlusButton = ButtonFactory.createIconButton("internal/list_plus", getContext(), true);
        calendarButton = ButtonFactory.createIconButton("internal/calendar_clock", getContext(), true);
        refreshButton.setOnClickListener(v -> sync());
        zoomInButton.setOnClickListener(ActionClickListener.create(this));
        zoomOutButton.setOnClickListener(ActionClickListener2.create(this));
        listPlusButton.setOnClickListener(v -> showTrendSelectionDialog());
        fullscreenButton.setOnClickListener(new FullscreenToggleListener(this, fullscreenButton));
        calendarButton.setOnClickListener(v -> showIntervalDialog());

        buttonLayout.addView(refreshButton);
        buttonLayout.addView(fullscreenButton);
        buttonLayout.addView(zoomInButton);
        buttonLayout.addView(zoomOutButton);
        buttonLayout.addView(listPlusButton);
        buttonLayout.addView(calendarButton);

        chart = new LineChart(getContext());

        // This must come after the buttons are added, because it reads getChildCount. When not
        // fitting the screen, the height is buttonWidth times the button count over two: with the
        // six buttons above and buttonWidth 120, that is 120 * 6 / 2 = 360 pixels.
        RelativeLayout.LayoutParams chartParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                widgetHost.isFitToScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : buttonWidth * buttonLayout.getChildCount() / 2);
        // The chart fills the space to the left of the button column, which is why the button
        // layout needed a generated id.
        chartParams.addRule(LEFT_OF, buttonLayout.getId());
        chart.setLayoutParams(chartParams);

        if (widgetHost.isFitToScreen()) {
            // Height updates are ignored while the widget sits in the fullscreen dialog. The
            // layout params are replaced only when the height actually changes, so an unchanged
            // height triggers no new layout.
            DisplayUtils.fitViewHeight(this, newHeight -> {
                if (!fullscreen) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (newHeight != params.height) {
                        params.height = newHeight;
                        setLayoutParams(params);
                    }
                }
            });
        }

        int smallSpacing = DisplayUtils.dimenToPixels(getContext(), ThemeManager.getScreenShortSize(),
                TypedValue.COMPLEX_UNIT_DIP);
        // Adds smallSpacing above the plot and removes the same amount below it.
        chart.setExtraOffsets(0, smallSpacing, 0, -smallSpacing);
        chart.setBackgroundColor(ThemeManager.getBackgroundColor());
        chart.setNoDataTextColor(ThemeManager.getTextColor());
        // This text is shown until the first refresh replaces it with a no-data text naming the
        // interval.
        chart.setNoDataText(getContext().getString(R.string.wait_please));
        chart.getPaint(7).setTextSize(DisplayUtils.dimenToPixels(getContext(), ThemeManager.getSmallSpacing(),
                TypedValue.COMPLEX_UNIT_DIP));
        // The chart starts with no description. refreshCallback creates one on its first run,
        // labelled with the interval name.
        chart.setDescription(null);
        chart.setMaxVisibleValueCount(12);
        chart.setKeepPositionOnRotation(true);
        chart.getLegend().setDrawInside(false);
        chart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        chart.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
        chart.getLegend().setTextColor(ThemeManager.getTextColor());
        chart.getLegend().setTextSize(ThemeManager.getSmallSpacing());
        chart.getLegend().setTypeface(com.afollestad.materialdialogs.util.TypefaceHelper.get(getContext(), "RobotoCondensed-Light.ttf"));
        chart.getLegend().setYOffset(15f);
        chart.getLegend().setForm(Legend.LegendForm.LINE);
        chart.getLegend().setWordWrapEnabled(true);
        chart.setExtraBottomOffset(5f);
        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(.5f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setHighlightPerDragEnabled(true);
        chart.setPinchZoom(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(ThemeManager.getSmallSpacing());
        xAxis.setTextColor(ThemeManager.getTextColor());
        xAxis.setTypeface(com.afollestad.materialdialogs.util.TypefaceHelper.get(getContext(), "RobotoCondensed-Light.ttf"));
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelCount(2, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setXOffset(18f);
        // X values are seconds relative to startEpochSeconds, so labels are converted back to
        // dates through formatTimeLabel.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return formatTimeLabel(getContext(), value);
            }
        });

        final YAxis yAxis = chart.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setTextSize(ThemeManager.getSmallSpacing());
        yAxis.setTextColor(ThemeManager.getTextColor());
        yAxis.setTypeface(com.afollestad.materialdialogs.util.TypefaceHelper.get(getContext(), "RobotoCondensed-Light.ttf"));
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(true);
        yAxis.setSpaceTop(10);
        yAxis.setSpaceBottom(10);
        // Eleven labels when fitting the screen and five otherwise; the fullscreen toggle uses the
        // same values.
        yAxis.setLabelCount(widgetHost.isFitToScreen() ? 11 : 5, true);

        chart.getAxisRight().setEnabled(false);

        // Animates the x axis over 2500 ms.
        chart.animateX(2500);

        final TrendsMarkerView mv =
                new TrendsMarkerView(chart, getContext(), R.layout.layout_trends_marker);
        chart.setMarker(mv);

        // keep the parent from stealing drag gestures meant for the chart
        chart.setOnTouchListener(ConsumeTouchListener.getInstance());

        UiThread.runOnEveryLayout(chart, ActionsRunnable2.create(this));

        addView(chart);

        // Every change on the trends device is checked, and a sync is posted to the UI thread only
        // when the device state is KNOWN.
        trendsManager.addListener(true, ChangeEvent.ALWAYS, () -> {
            if (trendsManager.getState().getStatus() == ValueStatus.KNOWN) {
                UiThread.runOnUiThread(this::sync);
            }
        });
    }

    /**
     * Stops the parent from intercepting the rest of the gesture. Returning false leaves the event
     * unconsumed, so it still reaches the chart's own touch handling.
     */
    static boolean handleTouch(View view) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Counts down one finished trend request. Only the call that brings remainingCount to zero
     * posts the follow-up work to the UI thread, so it runs once per countdown even when answers
     * arrive on different threads.
     */
    static void onLoadFinished(TrendsChartWidget widget, AtomicInteger remainingCount) {
        if (remainingCount.decrementAndGet() == 0) {
            UiThread.runOnUiThread(ActionsRunnable.create(widget));
        }
    }

    /**
     * Starts requests while holding the shownTrendAddresses lock, so applyTrendSelection cannot
     * change the set during the loop. If a sync is already running, this only sets resyncPending.
     * With no shown trends, refreshCallback runs at once, which also clears the syncing flag.
     */
    final void sync() {
        synchronized (shownTrendAddresses) {
            if (!syncing) {
                setSyncing(true);
                if (shownTrendAddresses.isEmpty()) {
                    refreshCallback.accept(TrendsDevice.SyncResult.ERROR);
                } else {
                    // Starts at the number of shown trends. The error paths below also call the
                    // callback, so the countdown is not left short when some trends fail.
                    final AtomicInteger remainingCount = new AtomicInteger(shownTrendAddresses.size());
                    for (String address : shownTrendAddresses) {
                        TrendsDevice device = trendsManager;
                        Long since = interval.sinceMillis();
                        // refreshes the chart once the last shown trend has answered
                        Consumer<TrendsDevice.SyncResult> callback = new CounterConsumer(this, remainingCount);
                        // Cached data sends no request; the callback is handed to DelayedNotifier,
                        // which runs on a separate thread.
                        if (device.fromCache) {
                            new Thread(DelayedNotifier.of(callback), "Trend demo delayed sync callback").start();
                            continue;
                        }
                        try {
                            String trendId = device.configBytesByKey.get(address);
                            // A shown address with no configured trend id counts as an error
                            // result.
                            if (trendId == null) {
                                AppLog.warn("No configured trend for " + address);
                                callback.accept(TrendsDevice.SyncResult.ERROR);
                                continue;
                            }
                            // Taken before the request is sent, and passed on to handleSyncResponse.
                            Long requestTime = System.currentTimeMillis();
                            DateTimeControl dateTimeControl = device.getController().specialDevices.dateTimeReadDevice;
                            // Both range ends go through the controller clock. The end is passed
                            // as null to adjustElapsed.
                            Action action = new ReadTrendAction(trendId, dateTimeControl.adjustElapsed(since),
                                    dateTimeControl.adjustElapsed((Long) null));
                            // The lambda captures this iteration's address, callback and request
                            // time, so each response is handled for its own trend.
                            action.callback = (Mapper<Void, ActionResult>) actionResult -> TrendsDevice.handleSyncResponse(
                                    device, address, callback, requestTime, actionResult);
                            device.getController().execute(action);
                        } catch (Exception e) {
                            AppLog.warn("Could not sync trends for " + address, e);
                            callback.accept(TrendsDevice.SyncResult.ERROR);
                        }
                    }
                }
            } else {
                // Requests that arrive during a sync collapse into one rerun, however many there
                // are.
                resyncPending = true;
            }
        }
    }

    /**
     * Rebuilds the whole chart from the items already stored on the trends device. Each run clears
     * the chart, so setTrendData adds every shown trend's line afresh. Drawing errors are logged;
     * after that the syncing flag is cleared and a single pending resync is started if one was
     * requested.
     */
    Consumer<TrendsDevice.SyncResult> refreshCallback = new Consumer<TrendsDevice.SyncResult>() {
        @Override
        public void accept(TrendsDevice.SyncResult result) {
            try {
                chart.clear();
                // For example, LAST_HOUR gives the no_data_for string, a space and the lowercased
                // last_hour string, while EVERYTHING uses the no_data string alone.
                String noDataInterval = interval == TrendsInterval.EVERYTHING ?
                        getContext().getString(R.string.no_data)
                        :
                        getContext().getString(R.string.no_data_for) + " " + getContext()
                                .getString(intervalToStringRes(interval)).toLowerCase(Locale.US);
                chart.setNoDataText(noDataInterval);

                Description description = chart.getDescription();
                // The description is created on the first refresh only. Later refreshes reuse it
                // and just update its text.
                if (description == null) {
                    description = new Description();
                    description.setTypeface(com.afollestad.materialdialogs.util.TypefaceHelper.get(getContext(),
                            "RobotoCondensed-Light.ttf"));
                    description.setTextSize(ThemeManager.getSmallSpacing());
                    description.setTextColor(ThemeManager.getTextColor());
                    description.setXOffset(5f);
                    chart.setDescription(description);
                }
                description.setText(getContext().getString(intervalToStringRes(interval)));

                YAxis yAxis = chart.getAxisLeft();
                // Clearing the axis limits lets the y range be recomputed from the new data.
                yAxis.resetAxisMaximum();
                yAxis.resetAxisMinimum();

                for (String trend : shownTrendAddresses) {
                    TrendsDevice device = trendsManager;
                    // sinceMillis gives the start of the range. When it is null, the whole stored
                    // set for the trend is drawn.
                    Long since = interval.sinceMillis();
                    SortedSet<TrendItem> items = null;
                    if (trend != null) {
                        SortedSet<TrendItem> stored = device.trendsByName.get(trend);
                        if (stored != null) {
                            if (since == null) {
                                items = Collections.unmodifiableSortedSet(stored);
                            } else {
                                Long until;
                                // Real devices use the same adjustElapsed conversion that
                                // sync() uses for the request, so the drawn window matches the
                                // fetched one.
                                if (!device.fromCache) {
                                    DateTimeControl dateTimeControl =
                                            device.getController().specialDevices.dateTimeReadDevice;
                                    since = dateTimeControl.adjustElapsed(since);
                                    until = dateTimeControl.adjustElapsed((Long) null);
                                } else {
                                    // demo data ends at the demo timestamp, so shift the range start accordingly
                                    long offset = System.currentTimeMillis() - device.latestDate;
                                    // The window keeps its length but ends at latestDate instead
                                    // of now. For example, if latestDate lies 10,000,000 ms in the
                                    // past, the start moves 10,000,000 ms earlier too.
                                    if (since != null) {
                                        since = since - offset;
                                    }
                                    until = device.latestDate;
                                }
                                // The bounds are TrendItems that carry only a date and serve as
                                // comparison keys. By SortedSet rules, tailSet includes its start,
                                // while headSet and subSet exclude their end.
                                if (until == null) {
                                    TrendItem from = new TrendItem();
                                    from.date = since;
                                    items = Collections.unmodifiableSortedSet(stored.tailSet(from));
                                } else if (since == null) {
                                    TrendItem to = new TrendItem();
                                    to.date = until;
                                    items = Collections.unmodifiableSortedSet(stored.headSet(to));
                                } else {
                                    TrendItem from = new TrendItem();
                                    from.date = since;
                                    TrendItem to = new TrendItem();
                                    to.date = until;
                                    items = Collections.unmodifiableSortedSet(stored.subSet(from, to));
                                }
                            }
                        }
                    }
                    // When items is null or empty, setTrendData returns early and this trend is
                    // not drawn.
                    setTrendData(trend, items);
                }
            } catch (Exception e) {
                AppLog.error("Could not refresh trends chart", e);
            }

            setSyncing(false);
            if (resyncPending) {
                resyncPending = false;
                sync();
            }
        }
    };

    /**
     * Redraws from the stored data at once, before any new sync result, so a changed selection or
     * interval shows immediately.
     */
    final void notifyChanged() {
        refreshCallback.accept(TrendsDevice.SyncResult.CHANGED);
    }

    /**
     * Each trend's shown flag is updated from the current set before the dialog is built, so the
     * preselected indices match what is drawn. Labels follow the order of widgetInfo.trends.
     */
    void showTrendSelectionDialog() {
        List<TrendsWidgetInfo.TrendInfo> trends = Collections.unmodifiableList(widgetInfo.trends);
        List<Integer> selectedIndices = new ArrayList<>();
        String[] labels = new String[trends.size()];
        for (int i = 0; i < trends.size(); i++) {
            TrendsWidgetInfo.TrendInfo trendInfo = trends.get(i);
            trendInfo.shown = shownTrendAddresses.contains(trendInfo.address);
            if (trendInfo.shown) {
                selectedIndices.add(i);
            }
            labels[i] = LanguageManager.translate2(trendInfo.label);
        }
        MaterialDialog dialog = new AnalogDialogBuilder(getContext())
                .title(LanguageManager.translate2(widgetInfo.name)).items(labels)
                .itemsCallbackMultiChoice(selectedIndices.toArray(new Integer[selectedIndices.size()]),
                        (materialDialog, which, text) -> applyTrendSelection(trends, which))
                .neutralText(R.string.cancel)
                .positiveText(R.string.ok).build();
        // Colors are applied once the dialog is shown, when its list rows exist.
        dialog.setOnShowListener(dialogInterface -> applyCheckBoxColors(dialog, trends));
        dialog.show();
    }

    /**
     * Replaces the shown set with the chosen indices under the lock that sync uses. It then
     * redraws and syncs, or queues a resync if a sync is running, and finally persists the set.
     */
    boolean applyTrendSelection(List<TrendsWidgetInfo.TrendInfo> trends, Integer[] which) {
        List<TrendsWidgetInfo.TrendInfo> selectedTrends = new ArrayList<>();
        synchronized (shownTrendAddresses) {
            shownTrendAddresses.clear();
            for (Integer index : which) {
                shownTrendAddresses.add(trends.get(index).address);
                selectedTrends.add(trends.get(index));
            }
        }
        // During a sync only a rerun is queued, and refreshCallback redraws with the new set when
        // that sync ends.
        if (!syncing) {
            notifyChanged();
            sync();
        } else {
            resyncPending = true;
        }

        // persist the shown graphs
        HashMap<String, Set<String>> graphs = null;
        String graphsJson = ConfigUtils.getGraphs();
        if (graphsJson != null) {
            try {
                graphs = GlobalContext.gson.fromJson(graphsJson, new TypeToken<HashMap<String, Set<String>>>() {
                }.getType());
            } catch (Exception e) {
                AppLog.warn("Could not deserialize stored graphs", e);
            }
        }
        if (graphs == null) {
            graphs = new HashMap<>();
        }
        // The live set is stored under this widget's uid and merged with the entries other widgets
        // already saved.
        graphs.put(widgetInfo.getUid(), shownTrendAddresses);
        String json = GlobalContext.gson.toJson(graphs);
        // Nothing is saved without a config id or preferences. The key includes the config id so
        // that each configuration keeps its own map, and commit writes synchronously.
        if (GlobalContext.configId != null && ConfigUtils.prefs != null) {
            if (json != null && !json.isEmpty()) {
                ConfigUtils.prefs.edit().putString("graphs-" + GlobalContext.configId, json).commit();
            } else {
                ConfigUtils.prefs.edit().remove("graphs-" + GlobalContext.configId).commit();
            }
        }
        return true;
    }

    /**
     * Tints each checkbox in the selection dialog with its trend's color. Row i matches
     * trends.get(i) because the dialog items were built in that order.
     */
    void applyCheckBoxColors(MaterialDialog dialog, List<TrendsWidgetInfo.TrendInfo> trends) {
        try {
            RecyclerView.RecycledViewPool recycledViewPool = dialog.getRecyclerView().getRecycledViewPool();
            // Keeps no recycled rows of view type 0, so rows are created fresh rather than reused
            // from the pool with another trend's tint.
            recycledViewPool.setMaxRecycledViews(0, 0);
            // Only rows that are currently laid out have a view holder. The scroll listener below
            // tints other rows once they appear.
            for (int i = 0; i < dialog.getRecyclerView().getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = dialog.getRecyclerView().findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) holder.itemView.findViewById(R.id.md_control);
                    // Trends without a color keep the default checkbox tint.
                    if (trends.get(i).color != null) {
                        ThemeManager.tintCheckBox(checkBox, DisplayUtils.parseHexColor(trends.get(i).color));
                    }
                }
            }
            // Every scroll retints all bound rows, which covers rows that have just come into
            // view.
            dialog.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        for (int i = 0; i < dialog.getRecyclerView().getAdapter().getItemCount(); i++) {
                            RecyclerView.ViewHolder holder = dialog.getRecyclerView().findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                AppCompatCheckBox checkBox =
                                        (AppCompatCheckBox) holder.itemView.findViewById(R.id.md_control);
                                if (trends.get(i).color != null) {
                                    ThemeManager.tintCheckBox(checkBox,
                                            DisplayUtils.parseHexColor(trends.get(i).color));
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLog.warn("Could not apply trend selection checkbox color: " + e);
                    }
                }
            });
        } catch (Exception e) {
            AppLog.warn("Could not apply trend selection checkbox color: " + e);
        }
    }

    /**
     * Labels follow the order of TrendsInterval.values, so the chosen index maps straight back to
     * an interval, and the current interval is preselected.
     */
    void showIntervalDialog() {
        int[] resourceIds = getResourceIds();
        String[] labels = new String[resourceIds.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getContext().getResources().getString(resourceIds[i]);
        }
        new AnalogDialogBuilder(getContext()).title(R.string.select_range).items(labels)
                .itemsCallbackSingleChoice(ArrayUtils.indexOf(TrendsInterval.values, interval),
                        (dialog, itemView, which, text) -> applyInterval(which))
                .neutralText(R.string.cancel)
                .positiveText(R.string.ok).show();
    }

    /**
     * Persists the index before switching the interval. The stored index must stay aligned with
     * TrendsInterval.values for the constructor to restore it.
     */
    boolean applyInterval(int index) {
        // persist the selected interval
        String rangesJson = ConfigUtils.getGraphRanges();
        HashMap<String, Integer> ranges = null;
        if (rangesJson != null) {
            try {
                ranges = GlobalContext.gson.fromJson(rangesJson, new TypeToken<HashMap<String, Integer>>() {
                }.getType());
            } catch (Exception e) {
                AppLog.warn("Could not deserialize stored graph ranges", e);
            }
        }
        if (ranges == null) {
            ranges = new HashMap<>();
        }
        ranges.put(widgetInfo.getUid(), index);
        String json = GlobalContext.gson.toJson(ranges);
        if (GlobalContext.configId != null && ConfigUtils.prefs != null) {
            if (json != null && !json.isEmpty()) {
                ConfigUtils.prefs.edit().putString("graph-ranges-" + GlobalContext.configId, json).commit();
            } else {
                ConfigUtils.prefs.edit().remove("graph-ranges-" + GlobalContext.configId).commit();
            }
        }
        interval = TrendsInterval.values[index];
        if (!syncing) {
            notifyChanged();
            sync();
        } else {
            resyncPending = true;
        }
        return true;
    }

    /**
     * Places the description near the bottom-right corner of the chart's content area, 15 dp to
     * the left and 7 dp above it. Does nothing until refreshCallback has created a description.
     */
    void positionDescription() {
        if (chart.getDescription() != null) {
            chart.getDescription().setPosition(
                    chart.getViewPortHandler().contentRight()
                            - DisplayUtils.dimenToPixels(getContext(), 15f, TypedValue.COMPLEX_UNIT_DIP),
                    chart.getViewPortHandler().contentBottom()
                            - DisplayUtils.dimenToPixels(getContext(), 7f, TypedValue.COMPLEX_UNIT_DIP));
            chart.invalidate();
        }
    }

    /**
     * Adds one line for a trend to the chart's current data. Returns without changes for a null
     * trend, chart or items, for empty items, or for an address not found in the widget info.
     */
    public final void setTrendData(String trend, Collection<TrendItem> items) {
        if (trend == null || chart == null || items == null || items.isEmpty()) {
            return;
        }

        TrendsWidgetInfo.TrendInfo trendInfo =
                org.apache.commons.collections4.IterableUtils.find(Collections.unmodifiableList(widgetInfo.trends),
                        candidate -> trend.equals(candidate.address));

        if (trendInfo == null) {
            return;
        }

        List<Entry> values = new ArrayList<>();
        int lineColor = trendInfo.color != null ?
                DisplayUtils.parseHexColor(trendInfo.color) : ThemeManager.getTextColor();
        Double precision = trendInfo.precision;
        Double lowLimit = trendInfo.lowLimit != null ? trendInfo.lowLimit.doubleValue() : null;
        Double highLimit = trendInfo.highLimit != null ? trendInfo.highLimit.doubleValue() : null;

        long lastX = 0;
        for (TrendItem item : items) {
            // Only the first item in each second is kept. x is in whole seconds, and an item whose
            // x equals the last kept x is dropped. For example, dates 5,000 ms and 5,900 ms after
            // the epoch start both give x = 5, so only the first is drawn.
            long x = item.date / 1000 - startEpochSeconds;

            if (x != lastX) {
                Float y;

                if (item.value instanceof Boolean) {
                    // Booleans are plotted as 100 for true and 0 for false.
                    y = (Boolean) item.value ? 100f : 0f;
                } else if (item.value instanceof Number) {
                    // Numbers are converted to a Float through their string form, then rounded to
                    // the trend's precision step when one is set.
                    y = NumberUtils.createFloat(String.valueOf(item.value));
                    if (precision != null) {
                        y = DecimalUtils.roundToStep(y, precision).floatValue();
                    }
                } else {
                    new StringBuilder("Cannot display value ").append(item.value).append(" (state ")
                            .append(item.state).append(") for ").append(trend).append(" @ ").append(item.date);
                    // Values of any other type are skipped.
                    continue;
                }

                // Points outside the low or high limit are dropped, not clamped. lastX stays
                // unchanged, so a later item in the same second can still be drawn.
                if (lowLimit != null && y < lowLimit || highLimit != null && y > highLimit) {
                    continue;
                }
                values.add(new Entry(x, y, lineColor));
                lastX = x;
            }
        }

        LineDataSet dataSet = new LineDataSet(values, LanguageManager.translate2(trendInfo.label));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setColor(lineColor);
        dataSet.setValueTypeface(com.afollestad.materialdialogs.util.TypefaceHelper.get(getContext(), "RobotoCondensed-Light.ttf"));
        dataSet.setLineWidth(ThemeManager.getDimmedScale());
        dataSet.setDrawCircles(true);
        dataSet.setCircleColor(lineColor);
        dataSet.setCircleHoleColor(lineColor);
        dataSet.setCircleRadius(2f);
        dataSet.setHighLightColor(lineColor);
        dataSet.setValueTextSize(ThemeManager.getSmallSpacing());
        dataSet.setValueTextColor(lineColor);

        // Appends to the existing data so that each shown trend becomes its own line.
        // refreshCallback clears the chart first, so lines are not duplicated.
        LineData chartData = chart.getData();
        if (chartData == null) {
            chartData = new LineData();
        }
        chartData.addDataSet(dataSet);
        chart.setData(chartData);
        // postInvalidate schedules the redraw through the view's message queue.
        chart.postInvalidate();
    }

    /**
     * Caps the measured width as described in onMeasure.
     */
    public final void setMaxWidth(int width) {
        maxWidth = width;
        requestLayout();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (maxWidth != null && getMeasuredWidth() > maxWidth) {
            int newMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            super.onMeasure(newMeasureSpec, heightMeasureSpec);
        }
    }

    public final View getView() {
        return this;
    }

    /**
     * The flag changes at once on the calling thread, while the button update is posted to the UI
     * thread.
     */
    private void setSyncing(boolean b) {
        syncing = b;
        UiThread.runOnUiThread(() -> updateRefreshButton(b));
    }

    /**
     * While a sync runs, the refresh button cannot be clicked and shows the timer_sand icon;
     * afterwards the refresh icon returns.
     */
    void updateRefreshButton(boolean isSyncing) {
        DeviceButton button = refreshButton;
        if (button != null) {
            button.setClickable(!isSyncing);
            refreshButton.setIcon(isSyncing ? "internal/timer_sand" : "internal/refresh");
        }
    }

    /**
     * Reverses the x conversion in setTrendData: the value is truncated to whole seconds,
     * startEpochSeconds is added, and the sum is multiplied by 1000 to get milliseconds. For
     * example, 90.7 gives (90 + startEpochSeconds) * 1000.
     */
    public static String formatTimeLabel(Context context, float value) {
        return DateTimeUtils.formatDateTime(context,
                ((long) value + startEpochSeconds) * 1000, false, true, true);
    }

    /**
     * Intervals without a case map to the unavailable string.
     */
    private static int intervalToStringRes(TrendsInterval interval) {
        switch (interval) {
            case LAST_HOUR:
                return R.string.last_hour;
            case LAST_24_HOURS:
                return R.string.last_24_hours;
            case LAST_WEEK:
                return R.string.last_week;
            case LAST_MONTH:
                return R.string.last_month;
            case LAST_3_MONTHS:
                return R.string.last_3_months;
            case LAST_6_MONTHS:
                return R.string.last_6_months;
            case LAST_YEAR:
                return R.string.last_year;
            case EVERYTHING:
                return R.string.everything;
            default:
                return R.string.unavailable;
        }
    }

    /**
     * @return the string resources of all TrendsInterval values, in their order
     */
    public static int[] getResourceIds() {
        int[] ids = new int[TrendsInterval.values.length];
        for (int i = 0; i < TrendsInterval.values.length; i++) {
            ids[i] = intervalToStringRes(TrendsInterval.values[i]);
        }
        return ids;
    }

    @Override
    public final void onItemsChanged(Collection<BaseDevice<?>> deviceList) {
        trendsManager.onItemsChanged(deviceList);
    }
}
