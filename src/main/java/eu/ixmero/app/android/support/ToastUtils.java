/*
 * Shows long toasts from an activity, a view or a context. Every overload resolves the text,
 * loading a string resource when given an id, and ends in showToastText. That method posts the
 * toast to the UI thread, so callers may be on any thread.
 */
package eu.ixmero.app.android.support;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public final class ToastUtils {

    public static void showToast(AppCompatActivity activity, int resId) {
        showToast(activity, activity.getResources().getString(resId));
    }

    public static void showToastOnView(View view, int resId) {
        showToast(view, view.getContext().getResources().getString(resId));
    }

    public static void showToastFromContext(Context context, int resId) {
        showToastText(context, context.getResources().getString(resId));
    }

    public static void showToast(final AppCompatActivity activity, final String text) {
        // The activity's content view is used only to reach a context.
        showToast(activity.getWindow().getDecorView().findViewById(android.R.id.content), text);
    }

    public static void showToast(final View view, final String text) {
        showToastText(view.getContext(), text);
    }

    public static void showToastText(final Context context, final String text) {
        // The toast is built and shown inside the posted task, on the UI thread.
        UiThread.runOnUiThread(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
    }
}
