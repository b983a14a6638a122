/*
 * Small view helpers: a play-arrow label, unique view ids with a fallback counter for old API
 * levels, hiding the soft keyboard, and switching a view between hardware and software layers.
 */
package eu.ixmero.app.android.support;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils {
    /**
     * From API 18 on, the arrow is followed by a variation selector that asks for text rather than
     * emoji presentation.
     */
    public static String playIcon = "\u25b6" + (DeviceNetworkUtils.isSdkAtLeast(18) ? "\uFE0E" : "");

    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    public static int generateViewId() {
        if (DeviceNetworkUtils.isSdkAtLeast(17)) {
            return View.generateViewId();
        } else {
            // Compare-and-set loop: if another thread moves the counter first, the swap fails and
            // the loop retries, so no id is handed out twice. Ids run from 1 to 0xFFFFFF and then
            // wrap back to 1.
            for (; ; ) {
                final int result = nextViewId.get();
                int newValue = result + 1;
                if (newValue > 0xFFFFFF) {
                    newValue = 1;
                }
                if (nextViewId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard showing if the user opened it explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void enableHardwareLayer(View view) {
        if (view != null && DeviceNetworkUtils.isSdkAtLeast(16)) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public static void disableHardwareLayer(View view) {
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
