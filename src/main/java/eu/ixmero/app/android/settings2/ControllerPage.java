/*
 * Builds a settings page for a Climatix Modbus client that holds a single cloud access point item
 * and is titled with the translated name from the client's info.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;

import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.settings.CloudApSetting;
import eu.ixmero.data.climatix.ClimatixModbusClient;

public final class ControllerPage extends BasePage {

    private final ClimatixModbusClient controller;

    public ControllerPage(Context context, ClimatixModbusClient controller) {
        super(context);
        this.controller = controller;

        /* add items */
        addItems(new CloudApSetting(context, controller));
    }

    @Override
    public final String getTitleString() {
        // The name is read from the client at call time, so a renamed device shows its new title.
        return LanguageManager.translate2(controller.getInfo().name);
    }
}
