/*
 * Replaces Android's default typefaces app-wide with Roboto Light and Roboto Regular. It does this
 * by reflecting into Typeface's private static fields, and on API 21 and up also its system font
 * map. Typefaces are loaded through the material-dialogs TypefaceHelper, which setFont and
 * getDefaultTypeface use as well.
 */
package eu.ixmero.app.android.support;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import com.afollestad.materialdialogs.util.TypefaceHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import eu.ixmero.util.AppLog;

public final class FontUtils {

    public static void setDefaultFonts(Context context) {
        if (context != null) {
            overrideSystemFonts(context, "Roboto-Light.ttf", "Roboto-Regular.ttf");
        }
    }

    public static void setFont(Context context, TextView view, String font) {
        if (context != null && view != null && font != null) {
            view.setTypeface(TypefaceHelper.get(context, font));
        }
    }

    /**
     * Fields are replaced in order. An exception partway through is logged, and the replacements
     * made before it stay in place.
     */
    private static void overrideSystemFonts(Context context, String light, String regular) {
        try {
            final Typeface lightTypeface = TypefaceHelper.get(context, light);
            final Typeface regularTypeface = TypefaceHelper.get(context, regular);
            // Update support for API 21 and up
            if (DeviceNetworkUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                // Maps "sans-serif" and "sans-serif-light" to the light face and
                // "sans-serif-medium" to the regular face, and replaces the whole system map.
                final Map<String, Typeface> systemFontMap = new HashMap<>();
                systemFontMap.put("sans-serif", lightTypeface);
                systemFontMap.put("sans-serif-light", lightTypeface);
                systemFontMap.put("sans-serif-medium", regularTypeface);
                final Field field = Typeface.class.getDeclaredField("sSystemFontMap");
                field.setAccessible(true);
                field.set(null, systemFontMap);
            }
            // Plain default and sans-serif text uses the light face.
            for (String defaultFontName : Arrays.asList("DEFAULT", "SANS_SERIF")) {
                final Field field = Typeface.class.getDeclaredField(defaultFontName);
                field.setAccessible(true);
                field.set(null, lightTypeface);
            }
            // Bold default text uses the regular face.
            for (String boldFontName : Arrays.asList("DEFAULT_BOLD")) {
                final Field field = Typeface.class.getDeclaredField(boldFontName);
                field.setAccessible(true);
                field.set(null, regularTypeface);
            }
        } catch (Exception e) {
            AppLog.warn("Cannot set default fonts " + light + " " + regular, e);
        }
    }

    public static Typeface getDefaultTypeface(Context context) {
        return TypefaceHelper.get(context, "Roboto-Regular.ttf");
    }
}
