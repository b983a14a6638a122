/*
 * Builds a weather panel in code. On the left are a current-conditions icon and temperature, and
 * on the right an optional summary line above a horizontally scrollable strip of 24 hourly
 * forecast cells. setCurrentWeather and setForecastWeather first cache each response as JSON in
 * shared preferences and then render it, and the constructor replays those cached responses so the
 * last known weather appears at once. While the view is resumed, a callback registered with
 * WeatherRefresher posts every new response to the UI thread through WeatherDataUpdater, and
 * onPause removes that callback. When the widget has a temperature device, that device's updates
 * drive the temperature text instead of the service's reading.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.managers.WeatherRefresher;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.app.android.views.SvgPictureView;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.generic.Mapper;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.widgetinfo.WeatherWidgetInfo;
import eu.ixmero.translation.Language;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Serializer;
import eu.ixmero.value.StatusValue;
import eu.ixmero.weather.response.ForecastWeatherData;
import eu.ixmero.weather.response.WeatherForecastResponse;
import eu.ixmero.weather.response.WeatherStatusResponse;
import eu.ixmero.widget.WeatherWidget;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Implements ListenerHost so that ListenerNotifier, called from onResume, onPause and
 * onItemsChanged with this view, can reach the source/target pairs exposed by getListeners.
 */
public final class WeatherWidgetView extends LinearLayout implements ListenerHost
{
    /**
     * Ordered clockwise from north in 45-degree steps, so a bearing maps to index round(degrees /
     * 45) % 8. For example, 200° gives 4 (south) and 350° wraps to 0 (north). Each sector is
     * centred on its direction, so 22° is north and 23° is north-east.
     */
    private static final int[] windDirectionResIds = {
            R.string.wind_direction_n, R.string.wind_direction_ne, R.string.wind_direction_e,
            R.string.wind_direction_se, R.string.wind_direction_s, R.string.wind_direction_sw,
            R.string.wind_direction_w, R.string.wind_direction_nw
    };
    /**
     * Static and filled only while still null, so the names are resolved from the first
     * constructed view's context and reused by every later instance.
     */
    private static String[] windDirectionNames;

    /**
     * Always exactly 24 cells, created in display order by the constructor; setForecastWeather
     * fills cell y from forecast entry y.
     */
    private List<HourForecastItem> hourlyItems;
    private SvgPictureView iconView;
    /**
     * Package-private so that WeatherTextUpdater can set the text directly.
     */
    TextView temperatureText;
    private TextView summaryText;
    /**
     * Kept in a field so that the same instance passed to WeatherRefresher.addCallback in onResume
     * can be removed in onPause.
     */
    private Mapper<Void, Object> dataCallback;
    /**
     * Copy-on-write set, so code iterating the pairs sees a stable snapshot even while addListener
     * inserts new ones.
     */
    private Set<Pair<StateUpdateRegistrator, Refreshable>> listeners;
    private WeatherWidgetInfo weatherWidgetInfo;
    private WeatherWidget dataSource;
    /**
     * Suffix appended to every temperature this view shows, both current and hourly.
     */
    private String temperatureUnit;
    /**
     * Null means no width cap; it is set by setMaxWidth and applied in onMeasure.
     */
    private Integer maxWidth;
    /**
     * Copied from weather.time only after a current-weather response has displayed without error.
     */
    private long lastUpdateTime;

    public WeatherWidgetView(Context context, WeatherWidget dataSource)
    {
        super(context);
        // May be invoked off the UI thread, so it only posts the work there; the payload can be
        // either a status or a forecast response.
        dataCallback = (tag) ->
        {
            UiThread.runOnUiThread(WeatherDataUpdater.create(WeatherWidgetView.this, tag));
            return null;
        };
        listeners = new CopyOnWriteArraySet<>();

        this.dataSource = dataSource;
        this.weatherWidgetInfo = dataSource.getInfo();
        if (windDirectionNames == null)
        {
            windDirectionNames = new String[windDirectionResIds.length];
            for (int i = 0; i < windDirectionResIds.length; i++)
            {
                windDirectionNames[i] = context.getString(windDirectionResIds[i]);
            }
        }

        // overrideDegrees null or false gives °C. true uses overrideDegreesString, or no suffix at
        // all when that string is null; for example, an override string of °F turns 21.5 into
        // 21.5°F.
        if (weatherWidgetInfo.overrideDegrees == null || weatherWidgetInfo.overrideDegrees == false)
        {
            this.temperatureUnit = "°C";
        }
        else
        {
            if (weatherWidgetInfo.overrideDegreesString != null)
            {
                this.temperatureUnit = weatherWidgetInfo.overrideDegreesString;
            }
            else
            {
                this.temperatureUnit = "";
            }
        }
        // 10 dp in pixels, reused for the outer padding, the icon's vertical padding and the
        // summary's side padding.
        int padding = DisplayUtils.dimenToPixels(getContext(), 10.0F, TypedValue.COMPLEX_UNIT_DIP);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(padding, padding, padding, padding);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = new SvgPictureView(getContext());
        iconView.setImageDrawable(ImageCache.loadResource(getContext(), R.raw.weather_na));
        // The icon's horizontal padding and square size both grow with the screen short size; for
        // example, a value of 2 gives 12 dp of padding and a 30 dp square.
        int iconPadding = DisplayUtils.dimenToPixels(getContext(),
                ThemeManager.getScreenShortSize() + 10.0F,
                TypedValue.COMPLEX_UNIT_DIP);
        iconView.setPadding(iconPadding, padding, iconPadding, padding);
        iconView.setId(ViewUtils.generateViewId());
        iconView.setLayoutParams(new RelativeLayout.LayoutParams(
                DisplayUtils.dimenToPixels(getContext(),
                        ThemeManager.getScreenShortSize() * 10.0F + 10.0F,
                        TypedValue.COMPLEX_UNIT_DIP),
                DisplayUtils.dimenToPixels(getContext(),
                        ThemeManager.getScreenShortSize() * 10.0F + 10.0F,
                        TypedValue.COMPLEX_UNIT_DIP)));
        ThemeManager.tintImageView(iconView);

        LinearLayout temperatureLayout = new LinearLayout(getContext());
        temperatureLayout.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        temperatureLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        temperatureLayout.setOrientation(VERTICAL);
        temperatureLayout.addView(iconView);

        this.temperatureText = new TextView(getContext());
        // Shows the not-available placeholder until a device update, cached weather or fresh
        // weather replaces it.
        this.temperatureText.setText(StatusValue.NA);
        this.temperatureText.setTextSize(ThemeManager.getLargeSpacing());
        this.temperatureText.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ThemeManager.applyTextColor(this.temperatureText);
        temperatureLayout.addView(this.temperatureText);
        addView(temperatureLayout);

        LinearLayout extendedLayout = new LinearLayout(getContext());
        extendedLayout.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        extendedLayout.setOrientation(VERTICAL);
        addView(extendedLayout);

        // A null showText counts as true. When it is false, summaryText stays null and
        // setCurrentWeather skips the summary.
        if (weatherWidgetInfo.showText == null || weatherWidgetInfo.showText)
        {
            this.summaryText = new TextView(getContext());
            this.summaryText.setTextSize(ThemeManager.getMediumSpacing());
            this.summaryText.setPadding(padding, 0, padding, 0);
            ThemeManager.applyTextColor(this.summaryText);
            extendedLayout.addView(summaryText);
        }

        HorizontalScrollView forecastScrollView = new HorizontalScrollView(getContext());
        forecastScrollView.setHorizontalFadingEdgeEnabled(true);
        // keep horizontal swipes from being intercepted by scrolling parents
        forecastScrollView.setOnTouchListener(new OnTouchListener()
        {
            float startX;
            float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Records where the gesture starts. On each move, interception is blocked while
                // horizontal travel exceeds vertical travel: dx 30 and dy 10 blocks it, while dx
                // 10 and dy 30 lets the parent take the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    startX = event.getX();
                    startY = event.getY();
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    float dx = Math.abs(event.getX() - startX);
                    float dy = Math.abs(event.getY() - startY);
                    v.getParent().requestDisallowInterceptTouchEvent(dx > dy);
                }
                // Returning false lets the scroll view still process the event itself.
                return false;
            }
        });

        LinearLayout forecastLayout = new LinearLayout(getContext());
        forecastLayout.setOrientation(HORIZONTAL);
        hourlyItems = new ArrayList<>();

        // Forecasts with fewer than 24 entries leave the remaining cells with their old or
        // placeholder content, and entries past 24 are never shown.
        for (int i = 0; i < 24; i++)
        {
            HourForecastItem hourItem = new HourForecastItem(getContext());
            hourlyItems.add(hourItem);
            forecastLayout.addView(hourItem, new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        forecastScrollView.addView(forecastLayout,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        extendedLayout.addView(forecastScrollView,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // Replays the last cached current weather, which setCurrentWeather renders and writes back
        // to the cache; a corrupt entry is only logged.
        String savedWeatherJson = getContext().getSharedPreferences("IxmeroCache", Context.MODE_PRIVATE)
                .getString("weather_current", null);
        if (savedWeatherJson != null)
        {
            try
            {
                WeatherStatusResponse savedWeatherData = Serializer.deserializeFromString(savedWeatherJson, WeatherStatusResponse.class);
                setCurrentWeather(savedWeatherData);
            }
            catch (Exception ex)
            {
                AppLog.warn("Error deserializing saved current weather", ex);
            }
        }
        // The same replay for the forecast, through setForecastWeather.
        String savedForecastJson = getContext().getSharedPreferences("IxmeroCache", Context.MODE_PRIVATE)
                .getString("weather_forecast", null);
        if (savedForecastJson != null)
        {
            try
            {
                WeatherForecastResponse savedWeatherData = Serializer.deserializeFromString(savedForecastJson, WeatherForecastResponse.class);
                setForecastWeather(savedWeatherData);
            }
            catch (Exception ex)
            {
                AppLog.warn("Error deserializing saved weather forecast", ex);
            }
        }

        setOnLongClickListener(WeatherLongClickHandler.create(this));

        // With a temperature device, its state updates refresh temperatureText on the UI thread,
        // and setCurrentWeather then leaves the temperature untouched.
        if (dataSource.getTempDevice() != null)
        {
            listeners.add(new Pair<>(dataSource.getTempDevice(), (Refreshable) () ->
                    UiThread.runOnUiThread(WeatherTextUpdater.create(WeatherWidgetView.this, dataSource))));
        }
    }

    @Override
    public void addListener(StateUpdateRegistrator source, Refreshable target)
    {
        // The added pair is handled by ListenerNotifier together with the pairs registered in the
        // constructor.
        listeners.add(new Pair<>(source, target));
    }

    @Override
    public Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners()
    {
        return listeners;
    }

    @Override
    public void onResume()
    {
        // Notifies the registered pairs and then subscribes to weather refreshes. onPause calls
        // the quiet variant and unsubscribes, so the two must be called in pairs.
        ListenerNotifier.notifyChanged(this);
        WeatherRefresher.addCallback(dataCallback);
    }

    @Override
    public void onPause()
    {
        ListenerNotifier.notifyChangedQuietly(this);
        WeatherRefresher.removeCallback(dataCallback);
    }

    public void setCurrentWeather(WeatherStatusResponse weather)
    {
        // A response without a first weather entry is ignored entirely, so both the cache and the
        // display keep their previous data.
        if (weather == null || weather.weather == null || weather.weather.size() == 0 || weather.weather.get(0) == null)
            return;

        try
        {
            // Caching happens before rendering. commit writes synchronously, and a failure here is
            // logged without stopping the display update.
            String json = Serializer.serializeToString(weather);
            getContext().getSharedPreferences("IxmeroCache", Context.MODE_PRIVATE)
                    .edit().putString("weather_current", json).commit();
        }
        catch (Exception ex)
        {
            AppLog.warn("Could not cache current weather", ex);
        }

        try
        {
            // The icon comes from the condition code of the first weather entry only.
            int weatherIcon = WeatherWidgetView.getWeatherIcon(weather.weather.get(0).id);
            iconView.setImageDrawable(ImageCache.loadResource(getContext(), weatherIcon));
            if (dataSource.getTempDevice() == null)
            {
                // without a temperature device, show the temperature reported by the weather service
                temperatureText.setText(String.format("%.1f", weather.main.temperature) + temperatureUnit);
            }
            if (summaryText != null)
            {
                // Built from the name, the today label, the wind label with direction and speed,
                // the humidity, and the pressure. Direction, speed and pressure are left out when
                // null, and % 8 maps a bearing of 360 back to north. intValue truncates speed and
                // pressure, so 12.9 km/h shows as 12.
                String text = weather.name + " " + getContext().getString(R.string.today) + ": " +
                        getContext().getString(R.string.wind) + " " +
                        ((weather.wind.degrees != null) ?
                                windDirectionNames[Math.round(weather.wind.degrees / 45) % 8] + ", " : "") +
                        ((weather.wind.speed != null) ?
                                weather.wind.speed.intValue() + "km/h" + ", " : "") +
                        getContext().getString(R.string.humidity) + " " +
                        weather.main.humidity + "%" +
                        ((weather.main.pressure != null) ? ", " + weather.main.pressure.intValue() + "hPa" : "");
                summaryText.setText(text);
            }
            // Reached only when every step above succeeded.
            lastUpdateTime = weather.time;
        }
        catch (Exception ex)
        {
            // A rendering error, such as a missing wind or main block, is logged. Fields already
            // set before the failure keep their new values.
            AppLog.error("Current Weather failed to display", ex);
        }
    }

    public void setForecastWeather(WeatherForecastResponse weather)
    {
        // An empty or missing forecast list is ignored, leaving the cache and the cells untouched.
        if (weather == null || weather.list == null || weather.list.isEmpty())
            return;

        try
        {
            String json = Serializer.serializeToString(weather);
            getContext().getSharedPreferences("IxmeroCache", Context.MODE_PRIVATE)
                    .edit().putString("weather_forecast", json).commit();
        }
        catch (Exception ex)
        {
            AppLog.warn("Could not cache weather forecast", ex);
        }

        try
        {
            List<ForecastWeatherData> hours = weather.list;

            // Stops at the shorter of the list and the 24 cells.
            for (int y = 0; y < hours.size() && y < 24; y++)
            {
                ForecastWeatherData hour = hours.get(y);
                HourForecastItem view = this.hourlyItems.get(y);

                // hour.date counts seconds since the epoch; multiplying by 1000 gives
                // milliseconds, shown in the device's default time zone.
                DateTime time = new DateTime(hour.date * 1000, DateTimeZone.getDefault());
                // Whole degrees with HALF_UP rounding: 21.5 shows as 22, and -0.4 formats as -0
                // before the minus sign is stripped below.
                DecimalFormat format = new DecimalFormat("##0");
                format.setRoundingMode(RoundingMode.HALF_UP);
                // drop the minus sign of values that round to zero
                view.hourTemperatureText.setText(format.format(hour.main.temperature.floatValue())
                        .replaceAll("^-(?=0([.,]0*)?$)", "") + temperatureUnit);

                LocalDate date = new LocalDate(time);
                // Entries for today show only the time, while other days also show the weekday;
                // German forces a 24-hour clock in both cases.
                boolean sameDay = date.isEqual(LocalDate.now());
                String strDate;
                if (sameDay)
                {
                    int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME;
                    if (LanguageManager.getAppLanguage() == Language.DE)
                        flags |= DateUtils.FORMAT_24HOUR;
                    strDate = DateUtils.formatDateTime(getContext(), time.getMillis(), flags);
                }
                else
                {
                    int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_WEEKDAY |
                            DateUtils.FORMAT_SHOW_TIME;
                    if (LanguageManager.getAppLanguage() == Language.DE)
                        flags |= DateUtils.FORMAT_24HOUR;
                    strDate = DateUtils.formatDateTime(getContext(), time.getMillis(), flags);
                }

                if (LanguageManager.getAppLanguage() == Language.DE)
                {
                    strDate = strDate.replace(".,", "");
                }
                if (LanguageManager.getAppLanguage() == Language.EN)
                {
                    strDate = strDate.replace(",", "");
                }
                view.hourTimeText.setText(strDate);

                // An entry with no weather item passes -1, which matches no range and yields the
                // not-available icon.
                int weatherIcon = WeatherWidgetView.getWeatherIcon(hour.weather.size() > 0 ?
                        hour.weather.get(0).id : -1);
                view.hourIconView.setImageDrawable(ImageCache.loadResource(getContext(), weatherIcon));
            }
        }
        catch (Exception ex)
        {
            AppLog.error("Weather Forecast failed to display", ex);
        }
    }

    /**
     * Maps a numeric condition code to an icon resource by hundreds range, checking the 800s
     * first. A code with no match inside its range falls through the later checks and ends at the
     * not-available icon with a warning. For example, 803 gives cloudy, 741 fog, 615 light sleet,
     * 905 extreme, and 614 or 805 not available.
     */
    private static int getWeatherIcon(int id)
    {
        if (id >= 800 && id < 900)
        {
            if (id == 800)
            {
                return R.raw.weather_clear_sunny;
            }
            else if (id == 801)
            {
                return R.raw.weather_partly_cloudy;
            }
            else if (id == 802 || id == 803)
            {
                return R.raw.weather_cloudy;
            }
            else if (id == 804)
            {
                return R.raw.weather_overcast;
            }
        }
        if (id >= 700 && id < 800)
        {
            return R.raw.weather_fog;
        }
        if (id >= 600 && id < 700)
        {
            if (id == 600 || id == 620)
                return R.raw.weather_light_snow;
            else if (id == 601 || id == 602 || id == 621 || id == 622)
                return R.raw.weather_heavy_snow;
            else if (id == 611 || id == 615)
                return R.raw.weather_light_sleet;
            else if (id == 612 || id == 616)
                return R.raw.weather_heavy_sleet;
        }
        if (id >= 500 && id < 600)
        {
            if (id == 500)
            {
                return R.raw.weather_light_rain;
            }
            else if (id == 501 || id == 502 || id == 503)
            {
                return R.raw.weather_heavy_rain;
            }
            else if (id == 504)
            {
                return R.raw.weather_thunder_with_light_rain;
            }
            else if (id == 511)
            {
                return R.raw.weather_light_sleet;
            }
            else if (id == 520 || id == 521 || id == 522 || id == 531)
            {
                return R.raw.weather_rain_at_times;
            }
        }
        if (id >= 300 && id < 400)
        {
            return R.raw.weather_light_rain;
        }
        if (id >= 200 && id < 300)
        {
            if (id == 200 || id == 230 || id == 231)
                return R.raw.weather_thunder_with_light_rain;
            else if (id == 201 || id == 202 || id == 232)
                return R.raw.weather_thunder_with_heavy_rain;
            else if (id == 210 || id == 211 || id == 212 || id == 221)
                return R.raw.weather_light_rain;
        }
        // Checked after the ranged blocks; none of the earlier ranges covers these codes above
        // 900.
        if (id >= 952 && id <= 956)
        {
            return R.raw.weather_breeze;
        }
        if (id == 961)
        {
            return R.raw.weather_thunder;
        }
        if (id >= 900 && id <= 906)
        {
            return R.raw.weather_extreme;
        }
        AppLog.warn("No icon for weather code " + id);
        return R.raw.weather_na;
    }

    public void setMaxWidth(int maxWidth)
    {
        // requestLayout makes onMeasure run again so the new cap takes effect.
        this.maxWidth = maxWidth;
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measures normally first, then measures again with an AT_MOST spec only when the result
        // is too wide. With a 600 px cap, a natural width of 720 px is remeasured to at most 600
        // px, while 500 px stays as measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (maxWidth != null && getMeasuredWidth() > maxWidth)
        {
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    heightMeasureSpec);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemsChanged(Collection items)
    {
        // Hands the changed items to ListenerNotifier with this view as the host.
        ListenerNotifier.notifyCollectionChanged(this, items);
    }

    /**
     * One forecast cell: the time on top, the icon below it and the temperature below the icon,
     * all centred horizontally. setForecastWeather writes the three public fields.
     */
    final class HourForecastItem extends RelativeLayout
    {
        public TextView hourTimeText;
        public SvgPictureView hourIconView;
        public TextView hourTemperatureText;

        public HourForecastItem(Context context)
        {
            super(context);
            int padding = DisplayUtils.dimenToPixels(context, 2.0F, TypedValue.COMPLEX_UNIT_DIP);
            this.hourTimeText = new TextView(getContext());
            this.hourTimeText.setGravity(Gravity.CENTER_HORIZONTAL);
            this.hourTimeText.setTextSize(ThemeManager.getMediumSpacing());
            this.hourTimeText.setSingleLine();
            this.hourTimeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // The view must be selected for MARQUEE ellipsizing to scroll text that does not fit
            // on one line.
            this.hourTimeText.setSelected(true);
            this.hourTimeText.setPadding(padding, padding, padding, padding);
            ThemeManager.applyTextColor(hourTimeText);
            // The id lets the icon be placed BELOW this text.
            this.hourTimeText.setId(ViewUtils.generateViewId());
            LayoutParams lViewParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lViewParams.addRule(CENTER_HORIZONTAL);
            addView(hourTimeText, lViewParams);

            hourIconView = new SvgPictureView(getContext());
            hourIconView.setImageDrawable(ImageCache.loadResource(getContext(), R.raw.weather_na));
            // Padding and square size scale with the screen short size; for example, a value of 2
            // gives 14 dp of padding and a 44 dp square.
            int iconPadding = DisplayUtils.dimenToPixels(context,
                    ThemeManager.getScreenShortSize() * 2.0F + 10.0F,
                    TypedValue.COMPLEX_UNIT_DIP);
            hourIconView.setPadding(iconPadding, padding, iconPadding, padding);
            // The id lets the temperature text be placed BELOW the icon.
            hourIconView.setId(ViewUtils.generateViewId());
            ThemeManager.tintImageView(hourIconView);
            LayoutParams lIconParams = new LayoutParams(
                    DisplayUtils.dimenToPixels(getContext(),
                            ThemeManager.getScreenShortSize() * 2.0F + 40.0F,
                            TypedValue.COMPLEX_UNIT_DIP),
                    DisplayUtils.dimenToPixels(getContext(),
                            ThemeManager.getScreenShortSize() * 2.0F + 40.0F,
                            TypedValue.COMPLEX_UNIT_DIP));
            lIconParams.addRule(CENTER_HORIZONTAL);
            lIconParams.addRule(BELOW, hourTimeText.getId());
            hourIconView.setLayoutParams(lIconParams);
            addView(hourIconView);

            this.hourTemperatureText = new TextView(getContext());
            this.hourTemperatureText.setGravity(Gravity.CENTER_HORIZONTAL);
            this.hourTemperatureText.setTextSize(ThemeManager.getMediumSpacing());
            this.hourTemperatureText.setSingleLine();
            this.hourTemperatureText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.hourTemperatureText.setSelected(true);
            this.hourTemperatureText.setPadding(padding, padding, padding, padding);
            ThemeManager.applyTextColor(hourTemperatureText);
            LayoutParams lTempParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lTempParams.addRule(BELOW, hourIconView.getId());
            lTempParams.addRule(CENTER_HORIZONTAL);
            addView(hourTemperatureText, lTempParams);

        }
    }
}
