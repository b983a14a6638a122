/*
 * Display helpers: backlight control, unit conversion, color parsing, screen size and view
 * fitting. The static fields are shared with BacklightTimeoutWatcher. recordUserActivity stamps
 * lastActivityMillis and restores brightness, and the watcher later writes 0 to the same backlight
 * once the timeout passes. The fit methods size views to the main pager's scroll area minus
 * visible warning banners, recomputed on every layout.
 */
package eu.ixmero.app.android.support;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.views.MaxHeightProvider;
import eu.ixmero.app.android.views.ScrollViewLifeCycle;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.functional.Consumer;
import eu.ixmero.util.AppLog;

import java.util.Arrays;

import org.apache.log4j.Level;

public final class DisplayUtils {

    /**
     * Timeout in milliseconds. Set to positive number to enable dimming.
     */
    public static long dimTimeoutMillis;
    /**
     * Set by recordUserActivity and cleared by BacklightTimeoutWatcher after it posts a dim; true
     * means a dim is armed.
     */
    public static volatile boolean dimScheduled;
    /**
     * Wall-clock time of the last recorded user activity, compared against dimTimeoutMillis by the
     * watcher.
     */
    public static volatile long lastActivityMillis;

    /**
     * Writes the "on" level, 7 for PWM or 1 for GPIO, through the same mode branches the watcher
     * uses when it writes 0.
     */
    public static void applyBrightnessSetting() {
        if (GlobalContext.localMode) {
            setPwmBrightness(7);
        } else if (GlobalContext.offlineMode) {
            setBacklightGpio(1);
        } else {
            AppLog.log(Level.WARN, "Setting brightness on non-touch-panel device");
        }
    }

    public static void setBacklightGpio(int brightness) {
        try {
            // The command runs through sh so the "&gt;" redirection works, since exec starts no
            // shell by itself. The process is not waited for, so only a failure to start it is
            // caught.
            Runtime.getRuntime().exec(new String[]{
                    "sh",
                    "-c",
                    "echo " + brightness + " > /proc/hmi/gpios/backlight_en"
            });
        } catch (Exception e) {
            AppLog.warn("Could not set brightness " + brightness, e);
        }
    }

    /**
     * Same approach as setBacklightGpio, with a sysfs path. The value is written without a range
     * check.
     */
    public static void setPwmBrightness(int brightness) {
        try {
            Runtime.getRuntime().exec(new String[]{
                    "sh",
                    "-c",
                    "echo " + brightness + " > /sys/devices/platform/pwm-backlight/backlight/pwm-backlight/brightness"
            });
        } catch (Exception e) {
            AppLog.warn("Could not set brightness " + brightness, e);
        }
    }

    /**
     * The pixel size of one dp; for example, a density of 2.0 gives 2.0.
     */
    public static float getDpUnitInPixels(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    }

    public static int dimenToPixels(Context context, float dimenInDp, int unit) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (DeviceNetworkUtils.isVsEmulator()) {
            // Use the density bucket as the physical dpi on the VS emulator
            metrics.xdpi = metrics.densityDpi;
            metrics.ydpi = metrics.densityDpi;
        }
        // Rounded to the nearest pixel; for example, 5 dp at density 1.5 is 7.5, which gives 8.
        // The xdpi and ydpi override only affects units that read them, such as inches, points and
        // millimetres.
        return Math.round(TypedValue.applyDimension(unit, dimenInDp, metrics));
    }

    public static int parseHexColor(String hexColor) {
        // Null or empty input gives 0, which is fully transparent.
        if (hexColor == null || hexColor.isEmpty()) {
            return 0;
        }
        String input = hexColor.replaceFirst("#", "");
        // If input looks like hex RGBA, move the alpha to the front
        if (input.length() == 8) {
            // For example, "#11223344" becomes "11223344", then "#44112233", which parseColor
            // reads as alpha 0x44.
            input = "#" + input.substring(6, 8) + input.substring(0, 6);
            return Color.parseColor(input);
        }
        // Other lengths go to parseColor as given, so they need their own "#". An unparseable
        // value makes parseColor throw IllegalArgumentException.
        return Color.parseColor(hexColor);
    }

    public static double getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static double getScreenSizeInches(Context context) {
        if (context == null) {
            AppLog.log(Level.WARN, "Unable to get screen size, null context");
            // A fixed fallback size when there is no context.
            return 5.0;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // On API 17 and up, real metrics include areas taken by system decorations.
        if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }

        if (DeviceNetworkUtils.isVsEmulator()) {
            // Use the density bucket as the physical dpi on the VS emulator
            metrics.xdpi = metrics.densityDpi;
            metrics.ydpi = metrics.densityDpi;
        }
        // Pixels divided by dpi gives inches along each axis; for example, 1280 px at 160 dpi is
        // 8.0.
        final double inchesX = metrics.widthPixels / metrics.xdpi;
        final double inchesY = metrics.heightPixels / metrics.ydpi;
        // The smaller of the two axes is returned; for example, 1280x800 at 160 dpi gives 8.0 and
        // 5.0, so 5.0.
        final double diagonalInches = Math.min(inchesX, inchesY);
        return diagonalInches;
    }

    /**
     * Synchronized so concurrent callers cannot both see dimScheduled false and post two restores.
     * Returns true only when this call re-armed dimming and posted a brightness restore. When
     * GlobalContext.isLocal() is false, nothing is recorded.
     */
    public static synchronized boolean recordUserActivity() {
        if (!GlobalContext.isLocal()) {
            return false;
        }
        lastActivityMillis = System.currentTimeMillis();
        if (!dimScheduled) {
            UiThread.postOnUiThread(() -> applyBrightnessSetting(), /*delay*/ 250);
            dimScheduled = true;
            return true;
        }
        return false;
    }

    /**
     * Expects MainActivity's instance with its pager and scroll view present. The scroll view's
     * height minus each visible warning banner and a 5 dp margin is clamped at 0. For example,
     * 1000 − 120 − 10 at density 2 gives 870.
     */
    static int calculateAvailableHeight() {
        final View pager = MainActivity.getInstance().findViewById(R.id.pager);
        final ScrollViewLifeCycle scrollView = (ScrollViewLifeCycle) pager.findViewById(R.id.topology_outer_layout);
        int warningBannerHeight = 0;
        for (Integer id : Arrays.asList(R.id.home_dev_warning_header,
                R.id.home_incompatible_warning_header, R.id.connection_problem_warning_header, R.id.licensing_problem_warning_header)) {
            final View bannerView = MainActivity.getInstance().findViewById(id);
            if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
                warningBannerHeight += bannerView.getHeight();
            }
        }
        final int bottomMargin = dimenToPixels(MainActivity.getInstance(), 5, TypedValue.COMPLEX_UNIT_DIP);
        return Math.max(0, scrollView.getHeight() - warningBannerHeight - bottomMargin);
    }

    /**
     * Recomputed on every layout of the view. When a callback is given, it receives the height
     * instead of the view being resized.
     */
    public static void fitViewHeight(View view, Consumer<Integer> onCalculated) {
        UiThread.runOnEveryLayout(view, () -> {
            final int fitHeight = calculateAvailableHeight();
            if (onCalculated != null) {
                onCalculated.accept(fitHeight);
            } else {
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Only changed heights are applied, because setLayoutParams requests another
                // layout, and doing it every time would trigger this callback again and again.
                if (fitHeight != layoutParams.height) {
                    layoutParams.height = fitHeight;
                    view.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Without a callback, only views that are both ImageView and MaxHeightProvider are resized.
     * Other views get no size change.
     */
    public static void fitImageHeight(View view, Consumer<Integer> onCalculated) {
        UiThread.runOnEveryLayout(view, () -> {
            final int fitHeight = calculateAvailableHeight();
            if (onCalculated != null) {
                onCalculated.accept(fitHeight);
            } else if (view instanceof ImageView && view instanceof MaxHeightProvider) {
                // Skips when the max height already matches, which avoids changes on each layout
                // pass.
                if (fitHeight != ((MaxHeightProvider) view).getMaxHeightAnyApi()) {
                    ((ImageView) view).setAdjustViewBounds(true);
                    ((ImageView) view).setMaxHeight(fitHeight);
                }
            } else {
                new StringBuilder("Cannot best fit view ").append(view);
            }
        });
    }
}
