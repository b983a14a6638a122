/*
 * Builds DeviceButton views of three kinds: text-only, icon-only, and device buttons. createButton
 * sets a device button's width from its topology info. It then passes the button through a fixed
 * chain of stylers, in order, and each styler receives and returns the button.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.text.Html;

import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.info.TopologyInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Factory to create a DeviceButton based on an AbstractDevice.
 */
public final class ButtonFactory {

	public static DeviceButton createTextButton(String name, Context context) {
		DeviceButton button = new DeviceButton(context);
		button.setDefaultIcon(null);
		// The name is translated first and the result is interpreted as HTML, so markup in the
		// translation is rendered.
		button.setText(Html.fromHtml(LanguageManager.translate2(name)));
		return button;
	}

	public static DeviceButton createIconButton(String name, Context context, boolean isFile) {
		DeviceButton button = new DeviceButton(context);
		button.setDefaultIcon(name);
		
		button.setIconPosition(TopologyInfo.IconPosition.FILL);
		// A zero text size and zero max lines suppress the label, so the icon set to FILL takes
		// the whole button.
		button.setTextSize(0.0f);
		button.setMaxLines(0);
		
		button.setAlwaysRecolorIcon(true);
		
		return button;
	}

	public static DeviceButton createButton(AbstractDevice item,
			Context context) {

		if (item == null) {
			// A null item yields a bare button with no width, icon, color or bindings applied.
			return new DeviceButton(context);
		}

		DeviceButton button = new DeviceButton(context, item);
		new StringBuilder("Creating button for ").append(item.getInfo().name);

		TopologyInfo i = item.getInfo();
		// A missing width falls back to 1.
		button.setButtonWidth(i.buttonWidth == null ? 1: i.buttonWidth);

		List<ButtonStyler> stylers = Arrays.asList(
				new ButtonIconBuilder(),
                new ColorButtonStyler(),
                new ButtonBinder(),
                new LongClickBinder()
		);

		// Order matters because each styler gets the button returned by the previous one and may
		// return a different instance.
		for (ButtonStyler styler : stylers) {
			button = styler.applyStyle(button, item, context);
		}

		return button;
	}
}
