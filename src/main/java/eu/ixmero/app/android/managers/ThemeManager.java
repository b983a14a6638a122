/*
 * Central theming helper for the Android UI: it turns the current Theme into concrete colors,
 * sizes, drawables and window settings, and applies them to views, dialogs, tabs and toolbars.
 * Most color getters go through resolveColor. That method tries a theme value first, then a
 * fallback, then a dark or light default chosen by the theme's base style. Sizes scale with the
 * screen size in inches, read through the application context that init stores. Most public
 * styling methods catch any exception, log it and return their input, so a styling failure never
 * stops the caller.
 */
package eu.ixmero.app.android.managers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDRootLayout;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.app.android.support.ColorHelper;
import eu.ixmero.app.android.support.ColorUtil;
import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.FontUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.LinearLayoutViewLifeCycle;
import eu.ixmero.app.android.views.RoundedBorderDrawable;
import eu.ixmero.app.android.views.SvgPictureView;
import eu.ixmero.bundle.Theme;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.widgetinfo.HeaderWidgetInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DecimalUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public final class ThemeManager {
	/**
	 * Base values in dp or sp for the spacing getters; each getter adds dpScale times the screen
	 * size in inches to its base value.
	 */
	private static final Integer smallSpacing = 6;
	private static final Integer mediumSpacing = 8;
	private static final Integer baseTextSizeDp = 14;
	private static final  Integer largeSpacing = 20;
	private static final Integer spacingOffset = 12;
	private static final Integer cornerRadiusDp = 2;
	/**
	 * The border width is tied to the corner radius, so changing cornerRadiusDp changes both.
	 */
	private static final Integer borderWidthDp  = cornerRadiusDp;
	private static final  Integer widthThreshold = 295;
	private static final Integer defaultPadding = 16;
	private static final Integer iconSizeDp = 48;
	/**
	 * Scale factors: dimScale feeds getDimmedScale, and dpScale is the per-inch growth used by
	 * every spacing getter.
	 */
	private static final Float dimScale = 0.25f;
	private static final Float dpScale  = 3.5f;
	/**
	 * Lightness step for pressed button states; darkenStep is four steps the other way (-40) and
	 * darkens the navigation bar color.
	 */
	private static final Integer shadeStep = 10;
	private static final Integer darkenStep = -shadeStep * 4;
	/**
	 * Set once by init and read by nearly every method here, so init must run before any getter or
	 * styling call.
	 */
	private static Context applicationContext;

	public static void init(final Context context) {
		// Keeps the application context rather than the given one, so a short-lived activity is
		// not held by this static field.
		applicationContext = context.getApplicationContext();
		new StringBuilder("Screen shorter size ").append(getScreenShortSize()).append("in");
	}

	public static float getScreenShortSize() {
		// Every size and spacing getter derives from this value, so all of them change together
		// with the reported screen size.
		return (float) DisplayUtils.getScreenSizeInches(applicationContext);
	}

	public static int getSmallSpacing() {
		// Example: on a 5-inch screen this is 6 + 3.5 * 5 = 23.5, truncated to 23; the medium,
		// large and plain spacing getters follow the same formula.
		return (int) (smallSpacing + (dpScale * getScreenShortSize()));
	}

	public static int getMediumSpacing() {
		return (int) (mediumSpacing + (dpScale * getScreenShortSize()));
	}

	public static int getBaseTextSize() {
		// Text grows by 1.5 per inch, not by dpScale; on 5 inches the result is 14 + 7.5 = 21.5,
		// truncated to 21.
		return (int) (baseTextSizeDp + (1.5 * getScreenShortSize()));
	}

	public static int getLargeSpacing() {
		return (int) (largeSpacing + (dpScale * getScreenShortSize()));
	}

	public static int getIconSize() {
		// Unlike the other size getters, this one returns pixels, converted from a fixed 48 dp,
		// and does not scale with screen inches.
		return DisplayUtils.dimenToPixels(applicationContext, iconSizeDp, TypedValue.COMPLEX_UNIT_DIP);
	}

	public static float adjustForDensity(final float size) {
		final float ratio = 4.0f;
		final float dpUnitInPixels = DisplayUtils.getDpUnitInPixels(applicationContext);
		// The addition shrinks as density rises: with 3 pixels per dp the result is size + 4 / 3 ≈
		// size + 1.33, and with 2 pixels per dp it is size + 2.
		return size + ratio / (dpUnitInPixels);
	}

	public static int getSpacing() {
		return (int) (spacingOffset + (dpScale * getScreenShortSize()));
	}

	public static float getDimmedScale() {
		return dimScale * getScreenShortSize();
	}

	private static int getBorderWidth() {
		// Converted to pixels on each call, because the drawable builders take pixel values.
		return DisplayUtils.dimenToPixels(applicationContext, borderWidthDp, TypedValue.COMPLEX_UNIT_DIP);
	}

	private static int getCornerRadius() {
		return DisplayUtils.dimenToPixels(applicationContext, cornerRadiusDp, TypedValue.COMPLEX_UNIT_DIP);
	}

	public static float getClampedAlpha() {
		final double buffer = 0.2;
		// The screen size is divided by 30 and 0.2 is added, with bounds of 0.4 and 0.5; a 5-inch
		// screen gives about 0.367 and ends at 0.4, while a 9-inch screen reaches 0.5.
		final float normalizer = 30.0f;
		final double offset = getScreenShortSize() / normalizer;
		return DecimalUtils.clamp(offset + buffer, 0.4f, 0.5f).floatValue();
	}

	public static int getWidthThreshold() {
		return widthThreshold;
	}

	/**
	 * Returns 40 plus 22 per inch of physical screen height; for example, 2400 pixels at 400 dpi
	 * gives 6 inches and 172.
	 */
	public static int getHeightBasedSize() {
		double realHeight;
		// Without a context, a height of 5 inches is assumed, giving 150.
		if (applicationContext == null) {
			AppLog.warn("Unable to get screen height, null context");
			realHeight = 5d;
		} else {
			final WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();
			final DisplayMetrics metrics = new DisplayMetrics();
			// Real metrics include system bar areas; on older API levels only the app area can be
			// read.
			if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
				display.getRealMetrics(metrics);
			} else {
				display.getMetrics(metrics);
			}
			if (DeviceNetworkUtils.isVsEmulator()) {
				// On this emulator the reported ydpi is replaced by the density bucket before
				// dividing pixels by dpi.
				metrics.ydpi = metrics.densityDpi;
			}
			realHeight = metrics.heightPixels / metrics.ydpi;
		}
		return (int) (40 + (realHeight * 22));
	}

	public static boolean shouldShowScreenDots() {
		final Theme theme = getTheme();
		final boolean show = theme.showScreenDots != null && theme.showScreenDots;
		// The theme flag must be set explicitly; even then dots stay hidden for one specific
		// customer while in local mode.
		return show && (!Customer.isAnyOf(Customer.OCHSNER) || !GlobalContext.localMode);
	}

	private static int getButtonActiveBorderColor() {
		// No fallback or base-style default, so an unset theme value resolves to 0;
		// buildStateDrawable treats 0 as unset and derives a color.
		return resolveColor(getTheme().buttonActiveBorderColor, null, null, null);
	}

	static int getSecondaryColor() {
		return resolveColor(getTheme().secondaryColor, "#1C1C1C", null, null);
	}

	private static int getButtonPassiveBorderColor() {
		return resolveColor(getTheme().buttonPassiveBorderColor, null, null, null);
	}

	private static int getButtonActiveInsideColor() {
		return resolveColor(getTheme().buttonActiveInsideColor, null, null, null);
	}

	public static int getButtonPassiveInsideColor() {
		return resolveColor(getTheme().buttonPassiveInsideColor, getBackgroundColor(), null, null);
	}

	public static int getIconColor() {
		return resolveColor(getTheme().iconColor, getForegroundColor(), null, null);
	}

	public static int getDialogItemColor() {
		// The last two arguments are the dark and light base-style defaults; resolveColor picks
		// the light one for any style other than DARK.
		return resolveColor(getTheme().dialogItemColor, null, 0xFFFFFFFF, 0xFF000000);
	}

	public static int getScreenDotColor() {
		return resolveColor(getTheme().screenDotColor, null, 0xFFFFFFFF, 0xFF000000);
	}

	public static int getTextColor() {
		return resolveColor(getTheme().textColor, getForegroundColor(), null, null);
	}

	public static int getAlternateTextColor() {
		// No theme value is consulted; the result depends only on the base style and is the
		// reverse of getAlternateBackgroundColor.
		return resolveColor(null, null, 0xFF000000, 0xFFFFFFFF);
	}

	public static int getAlternateBackgroundColor() {
		return resolveColor(null, null, 0xFFFFFFFF, 0xFF000000);
	}

	private static int getContrastColor() {
		return resolveColor(null, null, 0xFFFFFFFF, 0xFF000000);
	}

	public static int getHintColor() {
		return getMutedTextColor();
	}

	private static int getMutedTextColor() {
		// Fixed pair chosen by base style; getSubtleTextColor uses the same two hex values in
		// reverse order.
		return resolveColor(null, null, "#C6C6C6", "#717171");
	}

	public static int getSubtleTextColor() {
		return resolveColor(null, null, "#717171", "#C6C6C6");
	}

	public static int getStrongTextColor() {
		return resolveColor(null, null, "#424242", "#FFFFFF");
	}

	public static int getWarningBackgroundColor() {
		return resolveColor(getTheme().warningBackgroundColor, "#A0000C", null, null);
	}

	public static int getWarningForegroundColor() {
		return resolveColor(getTheme().warningForegroundColor, 0xFFFFFFFF, null, null);
	}

	private static int getActionBarActiveColor() {
		// Falls back to the primary color when the theme leaves the active action bar color unset.
		return resolveColor(getTheme().actionbarActiveColor, getPrimaryColor(), null, null);
	}

	public static int getActionBarPassiveColor() {
		return resolveColor(getTheme().actionbarPassiveColor, getSecondaryColor(), null, null);
	}

	public static int getActionBarActiveIconColor() {
		// A theme's shared item color serves as the fallback for both the active and passive icon
		// colors before the fixed defaults apply.
		return resolveColor(getTheme().actionbarActiveItemColor, getTheme().actionbarItemColor, 0xFFFFFFFF, 0xFFFFFFFF);
	}

	public static int getActionBarPassiveIconColor() {
		return resolveColor(getTheme().actionbarPassiveItemColor, getTheme().actionbarItemColor, 0xFFFFFFFF,
				0xFFFFFFFF);
	}

	public static int getSchedulerBackgroundColor() {
		return resolveColor(getTheme().schedulerBackgroundColor, getPrimaryColor(), null, null);
	}

	public static int getSchedulerForegroundColor() {
		// No direct fallback; in DARK the foreground color is used, otherwise the background
		// color.
		return resolveColor(getTheme().schedulerForegroundColor, null, getForegroundColor(), getBackgroundColor());
	}

	public static Drawable getDividerDrawable() {
		try {
			Drawable drawable;
			// Only DARK and LIGHT map to a drawable; any other base style, or a failure in the
			// lookup, returns null.
			switch (getTheme().baseStyle) {
			case DARK:
				drawable = ContextCompat.getDrawable(applicationContext, R.drawable.divider_dark);
				break;
			case LIGHT:
				drawable = ContextCompat.getDrawable(applicationContext, R.drawable.divider_light);
				break;
			default:
				drawable = null;
				break;
			}
			return drawable;

		} catch (Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return null;
	}

	/**
	 * Returns a full-size logo resource, or null when there is nothing brand-specific to show.
	 */
	public static Integer getCustomerLogo(final Customer customer) {
		if (customer == null) {
			return null;
		}
		// All branded logos are suppressed when the configuration is not Ixmero.
		if (CustomerConfig.isNotIxmero()) {
			return null;
		}
		Integer res;
		// Customers without a full-size logo fall through to their small logo below.
		switch (customer) {
		case UNKNOWN:
			res = null;
			break;
		case SIEMENS_HQ:
		case SIEMENS:
		case SIEMENS_CH:
		case SIEMENS_DE:
		case SIEMENS_AT:
		case SIEMENS_HU:
		case SIEMENS_PL:
		case SIEMENS_SE:
		case SIEMENS_SI:
		case SIEMENS_UA:
			res = R.drawable.siemens_normal;
			break;
		case HOTJET:
			res = R.drawable.hotjet_normal;
			break;
		case REMAK:
			res = R.drawable.remak_normal;
			break;
		case AGROEL:
			res = R.drawable.oem_agroel_normal;
			break;
		case OCHSNER:
			res = null;
			break;
		case EUROMOST:
			res = R.drawable.majordomus_normal;
			break;
		case IXMERO:
			res = null;
			break;
		case MANDIK:
			res = R.drawable.mandik_normal;
			break;
		case OILON:
			res = null;
			break;
		case PROFIKLIMA:
			res = R.drawable.profi_klima_normal;
			break;
		case VIADRUS:
			res = R.drawable.viadrus_normal;
			break;
		case FENIKS:
			res = null;
			break;
		case BENEKOV:
			res = R.drawable.benekov_normal;
			break;
		case SYSTHERM:
			res = R.drawable.systherm_normal;
			break;
		case MENERGA:
			res = null;
			break;
		case AIR_TECHNOLOGY:
			res = R.drawable.air_technology_normal;
			break;
		default:
			res = null;
			break;
		}
		if (res == null) {
			res = getCustomerSmallLogo(customer);
		}
		// The generic pictogram is reported as null, so callers show no logo instead of the
		// default mark.
		return res == R.drawable.ixmero_pictogram_small ? null : res;
	}

	/**
	 * Never returns 0: null, UNKNOWN, IXMERO and unlisted customers all get the generic
	 * pictogram.
	 */
	public static int getCustomerSmallLogo(final Customer customer) {
		int res;
		if (customer == null) {
			return R.drawable.ixmero_pictogram_small;
		}
		switch (customer) {
		case UNKNOWN:
			res = R.drawable.ixmero_pictogram_small;
			break;
		case SIEMENS_HQ:
		case SIEMENS:
		case SIEMENS_CH:
		case SIEMENS_DE:
		case SIEMENS_AT:
		case SIEMENS_HU:
		case SIEMENS_PL:
		case SIEMENS_SE:
		case SIEMENS_SI:
		case SIEMENS_UA:
			res = R.drawable.siemens_small;
			break;
		case HOTJET:
			res = R.drawable.hotjet_small;
			break;
		case REMAK:
			res = R.drawable.remak_small;
			break;
		case AGROEL:
			res = R.drawable.oem_agroel_small;
			break;
		case OCHSNER:
			res = R.drawable.ochsner_ots;
			break;
		case EUROMOST:
			res = R.drawable.majordomus_small;
			break;
		case IXMERO:
			res = R.drawable.ixmero_pictogram_small;
			break;
		case MANDIK:
			res = R.drawable.mandik_small;
			break;
		case OILON:
			res = R.drawable.oilon_small;
			break;
		case PROFIKLIMA:
			res = R.drawable.profi_klima_small;
			break;
		case VIADRUS:
			res = R.drawable.viadrus_small;
			break;
		case FENIKS:
			res = R.drawable.feniks_small;
			break;
		case BENEKOV:
			res = R.drawable.benekov_small;
			break;
		case SYSTHERM:
			res = R.drawable.systherm_small;
			break;
		case MENERGA:
			res = R.drawable.menerga_small;
			break;
		case AIR_TECHNOLOGY:
			res = R.drawable.air_technology_small;
			break;
		default:
			res = R.drawable.ixmero_pictogram_small;
			break;
		}
		return res;
	}

	/**
	 * Before the global context is ready, each call builds a fresh Theme from CustomerConfig, so
	 * changes made to the returned object are not kept between calls.
	 */
	public static Theme getTheme() {
		if (!GlobalContext.ready) {
			final Theme theme = new Theme(CustomerConfig.getTheme());
			// The pre-ready theme takes its secondary color from the brand_primary resource,
			// converted to a hex string.
			theme.setSecondaryColor(eu.ixmero.util.ColorUtil.toHexString(applicationContext.getResources().getColor(R.color.brand_primary)));
			return theme;
		}
		if (GlobalContext.themeStore != null && GlobalContext.themeStore.theme != null) {
			return GlobalContext.themeStore.theme;
		}
		AppLog.log(Level.WARN, "Unexpected theme fallback");
		// Reached only when the context is ready but no theme is stored; a plain LIGHT theme keeps
		// callers from receiving null.
		return new Theme(Theme.BaseStyle.LIGHT);
	}

	public static boolean shouldHideTabBar() {
		// One specific customer always hides the tab bar in local mode; otherwise the result
		// follows whether the theme shows the floating menu button.
		if (Customer.isAnyOf(Customer.OCHSNER)) {
			if (GlobalContext.localMode) {
				return true;
			}
			return getTheme().isFloatingMenuButtonShown();
		}
		return getTheme().isFloatingMenuButtonShown();
	}

	public static Theme.TabBarStyle getTabBarVisibility() {
		// Mirrors shouldHideTabBar: local mode for that customer forces GONE, and otherwise the
		// theme's tab bar style is used.
		if (Customer.isAnyOf(Customer.OCHSNER)) {
			if (GlobalContext.localMode) {
				return Theme.TabBarStyle.GONE;
			}
			return getTheme().getTabBarStyle();
		}
		return getTheme().getTabBarStyle();
	}

	public static String getTabBarImage() {
		return getTheme().tabBarImage;
	}

	public static void applyActivityTheme(final Activity activity) {
		try {
			// Must run before the activity inflates its content for the style to take effect;
			// other base styles keep the manifest theme, while fonts are still applied.
			switch (getTheme().baseStyle) {
			case DARK:
				activity.setTheme(R.style.AppThemeDark);
				break;
			case LIGHT:
				activity.setTheme(R.style.AppThemeLight);
				break;
			default:
				break;
			}
			FontUtils.setDefaultFonts(activity);

		} catch (Exception e) {
			AppLog.warn("Could not apply activity base theme", e);
		}
	}

	public static void applyDialogTheme(final Activity activity) {
		try {
			switch (getTheme().baseStyle) {
			case DARK:
				activity.setTheme(R.style.AppThemeDarkDialogNoBackground);
				break;
			case LIGHT:
				activity.setTheme(R.style.AppThemeLightDialogNoBackground);
				break;
			default:
				break;
			}
			FontUtils.setDefaultFonts(activity);

		} catch (Exception e) {
			AppLog.warn("Could not apply dialog no background base theme", e);
		}
	}

	/**
	 * A null builder returns null and shows nothing; otherwise the built dialog is height-limited
	 * and shown.
	 */
	public static MaterialDialog showDialogFromBuilder(final MaterialDialog.Builder builder) {
		if (builder != null) {
			return showLimitedDialog(builder.build());
		}
		return null;
	}

	/**
	 * Caps the dialog height at the smaller of 80 mm and 90 percent of the real screen height,
	 * then shows it; for example, 2000 pixels gives a 1800-pixel cap unless 80 mm is smaller.
	 */
	public static MaterialDialog showLimitedDialog(final MaterialDialog dialog) {
		try {
			// Assumes the dialog's root view is an MDRootLayout; any other type throws, the dialog
			// is not shown, and the same dialog is still returned.
			MDRootLayout view = (MDRootLayout) dialog.getView();
			int maxHeight = DisplayUtils.dimenToPixels(applicationContext, 80f, TypedValue.COMPLEX_UNIT_MM);
			double realHeight;
			if (applicationContext == null) {
				AppLog.warn("Unable to get screen height, null context");
				realHeight = 5d;
			} else {
				final WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
				final Display display = wm.getDefaultDisplay();
				final DisplayMetrics metrics = new DisplayMetrics();
				if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
					display.getRealMetrics(metrics);
				} else {
					display.getMetrics(metrics);
				}
				realHeight = metrics.heightPixels;
			}
			view.setMaxHeight(Math.min(maxHeight, (int) (realHeight * 0.9)));
			dialog.show();
		} catch (Exception e) {
			AppLog.warn("Could not show dialog", e);
		}
		return dialog;
	}

	public static void applyWindowLayout(final Activity activity) {
		FontUtils.setDefaultFonts(activity);
	}

	public static void applyActivityWindowColors(final AppCompatActivity activity) {
		try {
			// Window bar colors need Lollipop; below it this method does nothing.
			if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
				final Window window = activity.getWindow();
				// This flag is required for the status and navigation bar colors set below to be
				// drawn.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				final int actionBarPassiveColor = getActionBarPassiveColor();
				final int darkenedColor = ColorHelper.adjustLightness(actionBarPassiveColor, darkenStep);
				window.setStatusBarColor(actionBarPassiveColor);
				// With gesture navigation the bar blends with the page background; with button
				// navigation it uses the passive action bar color darkened by 40.
				if (isGestureNavigationEnabled(activity)) {
					window.setNavigationBarColor(getBackgroundColor());
				} else {
					window.setNavigationBarColor(darkenedColor);
				}
				// The recents entry uses the brand name and launcher logo, with the passive action
				// bar color as its header color.
				activity.setTaskDescription(new ActivityManager.TaskDescription(activity.getString(R.string.brand_app_name),
						BitmapFactory.decodeResource(activity.getResources(), R.drawable.brand_launcher_logo),
						getActionBarPassiveColor()));
			}
		} catch (Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
	}

	public static void applyDialogWindowColors(final Dialog activity) {
		try {
			if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
				final Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				final int actionBarPassiveColor = getActionBarPassiveColor();
				final int darkenedColor = ColorHelper.adjustLightness(actionBarPassiveColor, darkenStep);
				window.setStatusBarColor(actionBarPassiveColor);
				// The owner activity is cast to AppCompatActivity; if the dialog has no owner, the
				// check returns false and the darkened color is used.
				if (isGestureNavigationEnabled((AppCompatActivity) activity.getOwnerActivity())) {
					window.setNavigationBarColor(getBackgroundColor());
				} else {
					window.setNavigationBarColor(darkenedColor);
				}
			}
		}
		catch (Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
	}

	public static void applyWarningHeaders(final View view) {
		try {
			// Views missing from this layout come back as null from findViewById and are skipped
			// by applyColorsRecursive, so any subset of the four headers is styled.
			applyColorsRecursive(
					Arrays.asList(view.findViewById(R.id.home_dev_warning_header),
							view.findViewById(R.id.home_incompatible_warning_header),
							view.findViewById(R.id.connection_problem_warning_header),
							view.findViewById(R.id.licensing_problem_warning_header)),
					getWarningBackgroundColor(), getWarningForegroundColor(),
					getBaseTextSize(), null);
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
	}

	/**
	 * Uses only brand resources and no theme values, so it can color the window before a theme is
	 * available.
	 */
	public static void applyActivityTaskColors(final AppCompatActivity activity) {
		try {
			if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
				activity.setTaskDescription(
						new ActivityManager.TaskDescription(activity.getString(R.string.brand_app_name),
								BitmapFactory.decodeResource(activity.getResources(), R.drawable.brand_launcher_logo),
								activity.getResources().getColor(R.color.brand_primary)));
				final Window window = activity.getWindow();
				if (isGestureNavigationEnabled(activity)) {
					// Gesture navigation gets the launcher background color; button navigation
					// gets the brand primary color.
					window.setNavigationBarColor(activity.getResources().getColor(R.color.brand_launcher_background));
				} else {
					window.setNavigationBarColor(activity.getResources().getColor(R.color.brand_primary));
				}
				window.setStatusBarColor(activity.getResources().getColor(R.color.brand_primary));
			}
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
	}

	@Deprecated
	public static Drawable getTabIcon(final int tab) {
		try {
			// The map is rebuilt on every call, and only the third icon of a list is used; any
			// customer not in the map gets the UNKNOWN set.
			final Map<Customer, List<Integer>> res = new HashMap<>();
			res.put(Customer.UNKNOWN,
					Arrays.asList(R.raw.information_outline, R.raw.house_outline, R.raw.timelapse));
			res.put(Customer.REMAK,
							Arrays.asList(R.raw.ic_tab_info_remak, R.raw.ic_tab_topology_remak,
									R.raw.ic_tab_scheduler_remak));
			int index = res.containsKey(Customer.getCurrent())
					? res.get(Customer.getCurrent()).get(2) : res.get(Customer.UNKNOWN).get(2);
			return ImageCache.loadResource(applicationContext, index);
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return null;
	}

	public static ImageView tintImageView(final ImageView view) {
		try {
			return applyImageTint(view, getActionBarPassiveIconColor());
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return view;
	}

	public static FloatingActionButton styleFloatingButton(final FloatingActionButton button) {
		try {
			Drawable drawable;
			final Theme theme = getTheme();
			// Theme values for the floating button come first, falling back to the passive action
			// bar colors.
			button.setBackgroundTintList(ColorStateList.valueOf(resolveColor(theme.floatingMenuButtonBackgroundColor,
					getActionBarPassiveColor(), null, null)));
			drawable = applyColorFilter(button.getDrawable(), resolveColor(theme.floatingMenuButtonForegroundColor,
					getActionBarPassiveIconColor(), null, null));
			button.setImageDrawable(drawable);

			// Without a configured position, the button goes to the top left.
			final Theme.ButtonPosition position = getTheme().floatingMenuButtonPosition == null
					? Theme.ButtonPosition.TOP_LEFT
					: getTheme().floatingMenuButtonPosition;
			// Requires RelativeLayout params; any other parent type throws, and after the colors
			// are set the error is logged.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
			// Rules are added to the button's existing params, so parent-alignment rules already
			// present on it stay in place.
			switch (position) {
			case TOP_LEFT:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				break;
			case TOP_RIGHT:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				break;
			case BOTTOM_LEFT:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				break;
			case BOTTOM_RIGHT:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				break;
			default:
				break;
			}
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return button;
	}

	public static FloatingActionButton applyFabColors(final FloatingActionButton button) {
		try {
			Drawable drawable;
			// Colors are swapped compared with the action bar: the button body takes the active
			// icon color and the icon takes the active background color.
			button.setBackgroundTintList(ColorStateList.valueOf(getActionBarActiveIconColor()));
			drawable = applyColorFilter(button.getDrawable(), getActionBarActiveColor());
			button.setImageDrawable(drawable);
			ViewUtils.enableHardwareLayer(button);
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return button;
	}

	public static void tintSelectedTab(final TabLayout.Tab tab) {
		try {
			// Colors the tab's parent view and all its children; the icon is found by
			// android.R.id.icon, the id that addTabIconView assigns.
			applyColors(tab.getCustomView().getParent(), getActionBarActiveColor(), getActionBarActiveIconColor());
			final ImageView icon = (ImageView) tab.getCustomView().findViewById(android.R.id.icon);
			applyImageTint(icon, getActionBarActiveIconColor());
		} catch (Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
	}

	public static void tintUnselectedTab(final TabLayout.Tab tab) {
		try {
			// A background of 0 is a fully transparent color, so unselected tabs show whatever
			// lies behind them.
			applyColors(tab.getCustomView().getParent(), 0, getActionBarPassiveIconColor());
			final ImageView icon = (ImageView) tab.getCustomView().findViewById(android.R.id.icon);
			applyImageTint(icon, getActionBarPassiveIconColor());
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
	}

	public static void styleToolbar(final Toolbar toolbar) {
		try {
			applyColors(toolbar, getActionBarPassiveColor(), getActionBarPassiveIconColor());
			// A toolbar without a navigation icon makes applyColorFilter throw, and the catch then
			// skips the overflow icon as well.
			applyColorFilter(toolbar.getNavigationIcon(), getActionBarPassiveIconColor());
			applyColorFilter(toolbar.getOverflowIcon(), getActionBarPassiveIconColor());
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
	}

	public static void setBottomBarHeight(final ViewGroup view) {
		if (view == null) {
			return;
		}
		try {
			final ViewGroup tabContent = (ViewGroup) view.getParent();
			// Height is the base text size plus 8 dp; on a 5-inch screen that is 21 + 8 = 29 dp.
			final int bottomBarHeight = DisplayUtils.dimenToPixels(applicationContext,
					getBaseTextSize() + mediumSpacing, TypedValue.COMPLEX_UNIT_DIP);
			// The new params are FrameLayout params, so the bar's parent is expected to be a
			// FrameLayout.
			view.setLayoutParams(
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight));
			// The refresh task runs on every layout of the container; applyColorsRecursive must
			// therefore not force another layout.
			UiThread.runOnEveryLayout(tabContent, ContainerRefreshTask.create(tabContent));
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
	}

	static void applyNavigationColors(final ViewGroup view) {
		// Background falls back to the secondary color; text falls back to the foreground color in
		// DARK and the background color otherwise.
		applyColorsRecursive(view,
				resolveColor(getTheme().navigationBackgroundColor, getSecondaryColor(), null, null),
				resolveColor(getTheme().navigationForegroundColor, null, getForegroundColor(), getBackgroundColor()),
				getBaseTextSize(), null);
	}

	public static Drawable tintDrawable(final Drawable drawable, final int color) {
		try {
			// Full-color icon themes keep the drawable's own colors; forceTintDrawable tints
			// regardless.
			if (getTheme().isIconFullColor()) {
				return drawable;
			}
			applyColorFilter(drawable, color);
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return drawable;
	}

	public static Drawable forceTintDrawable(final Drawable drawable, final int color) {
		try {
			applyColorFilter(drawable, color);
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return drawable;
	}

	public static ImageView tintImageIcon(final ImageView view) {
		try {
			applyImageTint(view, getIconColor());
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return view;
	}

	public static SettingsItem styleListItem(final SettingsItem view) {
		try {
			// Resource and internal icons are always tinted, other icons only when the theme is not full color
			if (view.getIconResource() != 0 || String.valueOf(view.getIcon()).startsWith("internal/")) {
				applyImageTint(view.getIconView(), getContrastColor());
			} else if (!getTheme().isIconFullColor()) {
				applyImageTint(view.getIconView(), getContrastColor());
			}
			view.getNameView().setTextSize(getBaseTextSize());
			view.getNameView().setTypeface(Typeface.DEFAULT_BOLD);
			view.getNameView().setTextColor(getContrastColor());
			// Summary text is two units smaller than the name and uses the muted color, giving a
			// two-level hierarchy.
			view.getSummaryView().setTextSize(getBaseTextSize() - 2);
			view.getSummaryView().setTextColor(getMutedTextColor());
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return view;
	}

	public static AppCompatCheckBox tintCheckBox(final AppCompatCheckBox checkBox, final int color) {
		try {
			checkBox.setSupportButtonTintList(ColorStateList.valueOf(color));
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return checkBox;
	}

	public static View applyTextColor(final View view) {
		try {
			// A plain TextView is colored directly; any other view has all TextViews under it
			// colored, with backgrounds left alone.
			if (view instanceof TextView) {
				((TextView) view).setTextColor(getTextColor());
			} else {
				applyColors(view, null, getTextColor());
			}
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return view;
	}

	public static TextView styleHeader(final TextView header, final HeaderWidgetInfo info) {
		try {
			// Adds 3 dp of top padding and clears the other sides before coloring.
			header.setPadding(0, DisplayUtils.dimenToPixels(header.getContext(), 3, TypedValue.COMPLEX_UNIT_DIP), 0, 0);
			final int backgroundColor;
			final int textColor;
			// Header-specific colors from the widget info override the theme's header colors,
			// which in turn fall back to the primary color for the background.
			if (info == null || info.backgroundColor == null) {
				backgroundColor = resolveColor(getTheme().headerBackgroundColor, getPrimaryColor(), null, null);
			} else {
				backgroundColor = resolveColor(info.backgroundColor, null, null, null);
			}
			if (info == null || info.textColor == null) {
				textColor = resolveColor(getTheme().headerForegroundColor, null, getForegroundColor(), getBackgroundColor());
			} else {
				// A text color from the info is passed through pickContrastingColor against the
				// chosen background, so it may be replaced if the two do not contrast.
				textColor = ColorHelper.pickContrastingColor(backgroundColor,
						resolveColor(info.textColor, null, null, null), null, null);
			}
			applyColorsRecursive(header, backgroundColor, textColor, getBaseTextSize(), null);
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return header;
	}

	/**
	 * Centers the view at a reduced width; secondaryWeightPercent is taken from each side, so 10
	 * gives the view a weight of 1 - 20/100 = 0.8 of the total 1.
	 */
	public static View wrapInWeightedLayout(final View primaryView, final int secondaryWeightPercent) {
		// Zero means no side space at all, so the view is returned unwrapped and its layout params
		// are not changed.
		if (secondaryWeightPercent == 0) {
			return primaryView;
		}
		final LinearLayout containerView = new LinearLayoutViewLifeCycle(primaryView.getContext());
		containerView.setOrientation(LinearLayout.HORIZONTAL);
		containerView.setWeightSum(1f);
		containerView.setGravity(Gravity.CENTER_HORIZONTAL);
		primaryView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
				1f - (secondaryWeightPercent * 2) / 100f));
		containerView.addView(primaryView);
		return containerView;
	}

	public static View applyDefaultStyle(final View button) {
		// Passing a null secondary color selects the full theme button state colors in
		// applyBackgroundColor.
		return applyTextColor(applyBackgroundColor(button, (Integer) null, null));
	}

	public static View applyBackgroundDrawable(final View background) {
		try {
			final View dialogButton = applyTextColor(background);
			// With 0 as both inside and border color, buildStateDrawable treats both as unset, and
			// only the pressed state gets a color derived from the background.
			dialogButton
					.setBackgroundDrawable(buildButtonDrawable(0, true, null));
		} catch (Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return background;
	}

	public static View applyDefaultBackgroundColor(final View button, final Integer secondaryColor) {
		return applyBackgroundColor(button, secondaryColor, null);
	}

	public static View applyBackgroundColor(final View button, final Integer secondaryColor, final Float radiusAdjustment) {
		try {
			// Null or 0 means no override: all four theme button colors are used, and missing
			// active colors are derived inside buildStateDrawable.
			if (secondaryColor == null || secondaryColor == 0) {
				button.setBackgroundDrawable(buildStateDrawable(getButtonPassiveInsideColor(),
						getButtonPassiveBorderColor(), getButtonActiveInsideColor(),
						getButtonActiveBorderColor(),
						getBorderWidth(), (int) (getCornerRadius() * (radiusAdjustment != null ? radiusAdjustment : 1f))));
			} else {
				button.setBackgroundDrawable(
						buildButtonDrawable(secondaryColor, false, radiusAdjustment));
			}
		} catch (Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return button;
	}

	public static DatePickerDialog styleDatePicker(final DatePickerDialog picker) {
		try {
			// Both branches set the same accent and background colors and differ only in the dark
			// flag; other base styles leave the picker unchanged.
			switch (getTheme().baseStyle) {
			case DARK:
				picker.setThemeDark(true);
				picker.setAccentColor(getDialogItemColor());
				picker.setBackgroundColor(getBackgroundColor());
				break;
			case LIGHT:
				picker.setThemeDark(false);
				picker.setAccentColor(getDialogItemColor());
				picker.setBackgroundColor(getBackgroundColor());
				break;
			default:
				break;
			}

		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return picker;
	}

	public static TabLayout.Tab addTabIconView(final TabLayout.Tab tab) {
		try {
			// A RelativeLayout with exactly two children is taken to already hold the text and the
			// icon, so repeated calls do not add a second icon.
			if (tab.getCustomView() instanceof RelativeLayout && ((RelativeLayout) tab.getCustomView()).getChildCount() == 2) {
				return tab;
			}
			tab.setCustomView(R.layout.tab);
			final Context context = tab.getCustomView().getContext();
			final RelativeLayout customView = (RelativeLayout) tab.getCustomView();
			final SvgPictureView icon = new SvgPictureView(context);
			// The icon gets android.R.id.icon so that the text can be placed to its right and the
			// tab tint methods can find it.
			icon.setId(android.R.id.icon);
			// The icon fills the tab with a 5 dp margin on every side and is centered.
			final int innerPadding = DisplayUtils.dimenToPixels(context, 5f, TypedValue.COMPLEX_UNIT_DIP);
			final RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lparams.setMargins(innerPadding, innerPadding, innerPadding, innerPadding);
			lparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			final TextView text = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
			((RelativeLayout.LayoutParams) text.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, android.R.id.icon);
			customView.addView(icon, lparams);
			((View)customView.getParent()).setPadding(0, 0, 0, 0);
		} catch (final Exception e) {
			AppLog.warn("Could not apply theme", e);
		}
		return tab;
	}

	private static boolean isGestureNavigationEnabled(final AppCompatActivity activity) {
		if (activity == null) {
			return false;
		}
		Resources resources = activity.getResources();
		// Reads a platform integer resource by name; getIdentifier returns 0 when the resource
		// does not exist, which counts as no gesture navigation.
		int resId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
		// Interaction mode 2 is full gesture navigation
		return resId > 0 && resources.getInteger(resId) == 2;
	}

	public static int getBackgroundColor() {
		// DARK defaults to a fixed hex background, any other style to opaque white.
		return resolveColor(getTheme().backgroundColor, null, "#303030", 0xFFFFFFFF);
	}

	static int getForegroundColor() {
		return resolveColor(getTheme().foregroundColor, null, 0xFFFFFFFF, 0xFF000000);
	}

	private static int getPrimaryColor() {
		return resolveColor(getTheme().primaryColor, "#4B4B4B", null, null);
	}

	/**
	 * Returns the first of the given colors that resolves, falling back to the dark or light
	 * color depending on the base style, or 0 if none resolves.
	 */
	static int resolveColor(final Object active, final Object item, final Object dark,
			final Object light) {
		Integer first = toColorInt(active);
		if (first != null) {
			return first;
		}
		Integer second = toColorInt(item);
		if (second != null) {
			return second;
		}
		// The light value is used for every base style except DARK, not only for LIGHT.
		Integer third = toColorInt(getTheme().baseStyle != Theme.BaseStyle.DARK ? light : dark);
		if (third != null) {
			return third;
		}
		// 0 means no color could be resolved; the drawable builders treat 0 as unset and derive a
		// color.
		return 0;
	}

	/**
	 * Integers are returned unchanged, strings are parsed as hex colors, and any other type gives
	 * null.
	 */
	private static Integer toColorInt(final Object color) {
		if (color != null) {
			if (color instanceof Integer) {
				return (Integer) color;
			} else if (color instanceof String) {
				return DisplayUtils.parseHexColor((String) color);
			}
		}
		return null;
	}

	/**
	 * Shorthand that leaves text size and font unchanged.
	 */
	private static void applyColors(final Object componentOrComponents,
			final Integer backgroundColor,
			final Integer textColor) {
		applyColorsRecursive(componentOrComponents, backgroundColor, textColor, null, null);
	}

	/**
	 * Accepts a View, a ViewGroup, or a List of either, and walks the whole tree depth first.
	 */
	static void applyColorsRecursive(final Object componentOrComponents, final Integer backgroundColor,
			final Integer textColor, final Integer textSize, final String font) {
		if (componentOrComponents == null) {
			return;
		}
		// A List is not a View, so only its elements are styled, and null elements are skipped by
		// the check above.
		if (componentOrComponents instanceof List) {
			for (Object component : (List) componentOrComponents) {
				applyColorsRecursive(component, backgroundColor, textColor, textSize, font);
			}
		}
		// The background is set on every view visited, not only on the root, so nested children
		// get the same color.
		if (componentOrComponents instanceof View && backgroundColor != null) {
			((View) componentOrComponents).setBackgroundColor(backgroundColor);
		}
		if (componentOrComponents instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) componentOrComponents).getChildCount(); i++) {
				applyColorsRecursive(((ViewGroup) componentOrComponents).getChildAt(i), backgroundColor, textColor, textSize,
						font);
			}
		}
		if (componentOrComponents instanceof TextView) {
			if (font != null) {
				FontUtils.setFont(applicationContext, (TextView) componentOrComponents, font);
			}
			if (textColor != null) {
				((TextView) componentOrComponents).setTextColor(textColor);
			}
			// Size is applied in dip, matching the dp-based getBaseTextSize values passed in by
			// callers.
			if (textSize != null) {
				((TextView) componentOrComponents).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			}
		}
		// No requestLayout here: the setters above lay out again only when a value changes, and
		// setBottomBarHeight runs this on every layout pass, which a forced layout would repeat
		// without end.
	}

	private static Drawable applyColorFilter(final Drawable drawable, final int color) {
		// Drawables loaded from the same resource share state; mutate keeps this tint from
		// reaching other users of that resource.
		drawable.mutate();
		drawable.setColorFilter(ColorUtil.toColorFilter(color));
		return drawable;
	}

	private static ImageView applyImageTint(final ImageView view, final int color) {
		view.setColorFilter(ColorUtil.toColorFilter(color));
		return view;
	}

	/**
	 * The secondary color becomes the passive inside; with stretchColor it is also the passive
	 * border, otherwise the theme's passive border is used.
	 */
	private static Drawable buildButtonDrawable(final Integer secondaryColor,
			final boolean stretchColor,
			final Float radiusAdjustment) {
		return buildStateDrawable(secondaryColor, stretchColor ? secondaryColor : getButtonPassiveBorderColor(),
				getButtonActiveInsideColor(), getButtonActiveBorderColor(),
				getBorderWidth(), (int) (getCornerRadius() * (radiusAdjustment != null ? radiusAdjustment : 1f)));
	}

	/**
	 * Builds a two-state background: a pressed look, and a default look for all other states.
	 */
	private static Drawable buildStateDrawable(final Integer colorPassiveInside,
			final Integer colorPassiveBorder,
			final Integer colorActiveInside,
			final Integer colorActiveBorder,
			final Integer borderWidth,
			final Integer cornerRadius) {
		final StateListDrawable stateList = new StateListDrawable();
		Integer activeInside = colorActiveInside;
		// A missing active inside is derived from the passive inside, or from the page background
		// if that is also missing, shifted by +10 lightness in DARK and -10 otherwise.
		if (activeInside == null || activeInside == 0) {
			if (colorPassiveInside == null || colorPassiveInside == 0) {
				activeInside = ColorHelper.adjustLightness(getBackgroundColor(),
						getTheme().baseStyle.equals(Theme.BaseStyle.DARK) ? shadeStep : -shadeStep);
			} else {
				activeInside = ColorHelper.adjustLightness(colorPassiveInside,
						getTheme().baseStyle.equals(Theme.BaseStyle.DARK) ? shadeStep : -shadeStep);
			}
		}
		Integer activeBorder = colorActiveBorder;
		// A missing active border is derived only when a passive border exists; otherwise the
		// pressed drawable keeps its default border color.
		if (activeBorder == null || activeBorder == 0) {
			if (colorPassiveBorder != null && colorPassiveBorder != 0) {
				activeBorder = ColorHelper.adjustLightness(colorPassiveBorder,
						getTheme().baseStyle.equals(Theme.BaseStyle.DARK) ? shadeStep : -shadeStep);
			}
		}
		final RoundedBorderDrawable drawable = new RoundedBorderDrawable();
		if (activeInside != null) {
			drawable.setColor(activeInside);
		}
		if (activeBorder != null) {
			drawable.setBorderColor(activeBorder);
		}
		if (borderWidth != null) {
			drawable.setBorderWidth(borderWidth);
		}
		if (cornerRadius != null) {
			drawable.setCornerRadius(cornerRadius);
		}
		// StateListDrawable uses the first matching entry, so the pressed state must be added
		// before the empty catch-all set below.
		stateList.addState(new int[] { android.R.attr.state_pressed }, drawable);
		final RoundedBorderDrawable deactivated = new RoundedBorderDrawable();
		if (colorPassiveInside != null) {
			deactivated.setColor(colorPassiveInside);
		}
		if (colorPassiveBorder != null) {
			deactivated.setBorderColor(colorPassiveBorder);
		}
		if (borderWidth != null) {
			deactivated.setBorderWidth(borderWidth);
		}
		if (cornerRadius != null) {
			deactivated.setCornerRadius(cornerRadius);
		}
		stateList.addState(new int[] {}, deactivated);
		return stateList;
	}

}
