/*
 * Holds a snapshot of a device's visibility, status and raw value, taken by DeviceButton.refresh,
 * and applies it to the button on the UI thread. Visibility is applied first, and a hidden button
 * skips the rest. After that, each section gated by its button flag runs in turn: the background
 * color, the icon and the HTML text. Last, the hardware layer is set with or without the gray
 * paint.
 */
package eu.ixmero.app.android.buttons;

import android.text.Html;
import android.view.View;

import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

final class ButtonUpdateTask implements Runnable {
    private final DeviceButton button;
    private final boolean visible;
    private final StatusValue state;
    private final Object value;

    private ButtonUpdateTask(DeviceButton button, boolean visible, StatusValue state, Object value) {
        this.button = button;
        this.visible = visible;
        this.state = state;
        this.value = value;
    }

    public static Runnable create(DeviceButton button, boolean visible, StatusValue state, Object value) {
        return new ButtonUpdateTask(button, visible, state, value);
    }

    @Override
    public void run() {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);

        if(!visible)
            return;

        if(button.colorStateChangingActive) {
            // An unknown or missing status passes an empty string, so neither a colorsByState
            // entry for a real value nor the HSV branch of updateColor matches; the help-text
            // color or the default color is used instead.
            if (state != null && state.isKnown())
                button.updateColor(value);
            else
                button.updateColor("");
        }

        if(button.iconStateChangingActive) {
            if (button.topologyItem instanceof BaseDevice) {
                // A non-null hint from the device overrides the state-based icon map.
                String overrideIcon = ((BaseDevice) button.topologyItem).getHint();
                if (overrideIcon != null) {
                    button.setIcon(overrideIcon);
                } else {
                    String icon = button.iconsByState.get(value);
                    if (icon != null && !icon.isEmpty())
                        button.setIcon(icon);
                    else
                        button.setIcon(button.defaultIcon);
                }
            } else
                button.setIcon(button.defaultIcon);
        }

        if (button.textStateChangingActive && button.topologyItem != null) {
            String text = "";
            if (button.nameOverride != null) {
                text += TranslationManager.translate(button.nameOverride);
            } else if (button.topologyItem.getInfo().getShowName()) {
                if (button.includeParentName) {
                    DeviceGroup parent = GlobalContext.sessionManager.findSubGroupOf(button.topologyItem.info.getUid());
                    if (parent != null) {
                        String parentName = parent.getDisplayName();
                        // Parent names are limited to ten characters per width unit. With
                        // buttonWidth 1, a 14-character name becomes its first 9 characters plus
                        // an ellipsis.
                        if (parentName.length() <= button.buttonWidth * 10)
                            text += parentName + " " + ViewUtils.playIcon + " ";
                        else
                            text += parentName.substring(0, (button.buttonWidth * 10) - 1) + "\u2026 " + ViewUtils.playIcon + " ";
                    }
                }
                text += button.topologyItem.getDisplayName();
            }
            if (button.topologyItem instanceof BaseDevice) {
                String stateText = ((BaseDevice) button.topologyItem).formatStateForDisplay(state);
                if (stateText != null) {
                    // The line break is added only when a name line came before the state text.
                    if (button.nameOverride != null || button.topologyItem.getInfo().getShowName())
                        text += "<br>";
                    text += button.getLastLinePre() + stateText + button.getLastLinePost();
                }
            }
            button.setText(Html.fromHtml(text));
        }

        // Groups, and devices whose status is known or NONE, draw normally. A device with a null
        // or any other status is drawn through GRAY_PAINT.
        if (!(button.topologyItem instanceof BaseDevice) || (state != null && (state.isKnown() || state.getStatus() == ValueStatus.NONE)))
            button.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            button.setLayerType(View.LAYER_TYPE_HARDWARE, DeviceButton.GRAY_PAINT);
    }
}
