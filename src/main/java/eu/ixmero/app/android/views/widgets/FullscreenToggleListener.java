/*
 * Toggles a trends chart widget between its normal place in the layout and a fullscreen dialog. A
 * click while not fullscreen sets the widget's fullscreen flag, changes the axis label counts and
 * shows a new dialog whose show listener moves the widget into it. A click while fullscreen
 * dismisses that dialog, and its dismiss listener moves the widget back. The parent and child
 * index recorded on entry are what the exit step uses to restore the widget's position, so entry
 * must run before exit.
 */
package eu.ixmero.app.android.views.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.CustomerConfig;

final class FullscreenToggleListener implements View.OnClickListener {
    final TrendsChartWidget widget;
    final DeviceButton fullscreenButton;
    /**
     * Captured by enterFullscreen so that exitFullscreen can reinsert the widget at the same index
     * in the same parent.
     */
    ViewGroup parentView;
    int childIndex;
    Dialog dialog;

    FullscreenToggleListener(TrendsChartWidget widget, DeviceButton fullscreenButton) {
        this.widget = widget;
        this.fullscreenButton = fullscreenButton;
    }

    @Override
    public final void onClick(View v) {
        if (!widget.fullscreen) {
            widget.fullscreen = true;
            widget.chart.getXAxis().setLabelCount(2, true);
            // Fullscreen always gets 11 y labels, while exitFullscreen restores 11 or 5 depending
            // on fit-to-screen.
            widget.chart.getAxisLeft().setLabelCount(11, true);
            dialog = new Dialog(widget.getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setOnShowListener(dialogInterface -> enterFullscreen(fullscreenButton));
            dialog.setOnDismissListener(dialogInterface -> exitFullscreen(fullscreenButton));
            dialog.show();
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // moves the widget from its parent into the fullscreen dialog
    void enterFullscreen(DeviceButton button) {
        if (CustomerConfig.forcesLandscape() && GlobalContext.isLocal() && widget.getContext() instanceof Activity) {
            ((Activity) widget.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        parentView = (ViewGroup) widget.getParent();
        ViewGroup parent = parentView;
        if (parent != null) {
            childIndex = parent.indexOfChild(widget);
            // The widget must leave its old parent before setContentView, because an Android view
            // can have only one parent.
            parentView.removeView(widget);
        }
        widget.buttonLayout.getLayoutParams().width = widget.buttonWidth;
        widget.chart.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        button.setIcon("internal/fullscreen_exit");
        dialog.setContentView(widget);
    }

    // puts the widget back to its former place in the parent
    void exitFullscreen(DeviceButton button) {
        if (CustomerConfig.forcesLandscape() && GlobalContext.isLocal() && widget.getContext() instanceof Activity) {
            ((Activity) widget.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        widget.fullscreen = false;
        widget.chart.getXAxis().setLabelCount(2, true);
        widget.chart.getAxisLeft().setLabelCount(widget.widgetHost.isFitToScreen() ? 11 : 5, true);
        // While fullscreen, the parent is the dialog's content container, so the widget is
        // detached from it before it is re-added to the original parent.
        ViewGroup parent = (ViewGroup) widget.getParent();
        if (parent != null) {
            parent.removeView(widget);
        }
        widget.buttonLayout.getLayoutParams().width = widget.buttonWidth * (widget.widgetHost.isFitToScreen() ? 1 : 2);
        if (!widget.widgetHost.isFitToScreen()) {
            // This matches the constructor's non-fit height. For example, with 6 buttons and
            // buttonWidth 100, the height is 100 * 6 / 2 = 300.
            widget.chart.getLayoutParams().height = widget.buttonWidth * widget.buttonLayout.getChildCount() / 2;
        }
        button.setIcon("internal/fullscreen_enter");
        parentView.addView(widget, childIndex);
    }
}
