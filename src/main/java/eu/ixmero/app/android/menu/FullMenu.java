/*
 * Builds the full options menu list, whose order also supplies the item ids that
 * OptionsMenu.populateMenu assigns. Language and About are always present. The demo config, update
 * check, and the backup, restore and hub group depend on GlobalContext and CustomerConfig flags,
 * and the list always ends with either Exit or Restart.
 */
package eu.ixmero.app.android.menu;

import android.content.Context;

import eu.ixmero.app.android.menu.items.AboutMenuItem;
import eu.ixmero.app.android.menu.items.BackupMenuItem;
import eu.ixmero.app.android.menu.items.CheckUpdatesMenuItem;
import eu.ixmero.app.android.menu.items.DemoConfigIDMenuItem;
import eu.ixmero.app.android.menu.items.ExitMenuItem;
import eu.ixmero.app.android.menu.items.HubMenuItem;
import eu.ixmero.app.android.menu.items.LanguageMenuItem;
import eu.ixmero.app.android.menu.items.RestartMenuItem;
import eu.ixmero.app.android.menu.items.RestoreMenuItem;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.CustomerConfig;

import java.util.ArrayList;

public final class FullMenu extends OptionsMenu{
    public FullMenu(final Context context){

        super(context);


        menuItems = new ArrayList<>();


        menuItems.add(new LanguageMenuItem(context));

        if (!GlobalContext.isLocal())
            menuItems.add(new DemoConfigIDMenuItem(context));

        // The update check is left out only when isLocal() and isNotIxmero() are both true.
        if (!GlobalContext.isLocal() || !CustomerConfig.isNotIxmero())
            menuItems.add(new CheckUpdatesMenuItem(context));

        if (!GlobalContext.localMode && !CustomerConfig.isNotIxmero()) {
            menuItems.add(new BackupMenuItem(context));
            menuItems.add(new RestoreMenuItem(context));
            menuItems.add(new HubMenuItem(context));
        }

        menuItems.add(new AboutMenuItem(context));

        // Exit appears only when neither isLocal() nor debugMode holds; otherwise Restart takes
        // its place as the last item.
        if (!GlobalContext.isLocal() && !GlobalContext.debugMode)
            menuItems.add(new ExitMenuItem(context));
        else
            menuItems.add(new RestartMenuItem(context));
    }


}
