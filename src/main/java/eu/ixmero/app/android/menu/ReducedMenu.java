/*
 * Builds the same one- or two-item list as MinimalMenu: feedback when localMode is off and
 * isNotIxmero() is false, then Exit or Restart depending on isLocal() and debugMode.
 */
package eu.ixmero.app.android.menu;

import android.content.Context;

import eu.ixmero.app.android.menu.items.ExitMenuItem;
import eu.ixmero.app.android.menu.items.FeedbackMenuItem;
import eu.ixmero.app.android.menu.items.RestartMenuItem;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.CustomerConfig;

import java.util.ArrayList;

public final class ReducedMenu extends OptionsMenu{

    public ReducedMenu(final Context context){

        super(context);

        menuItems = new ArrayList<>();

        if (!GlobalContext.localMode && !CustomerConfig.isNotIxmero())
            menuItems.add(new FeedbackMenuItem(context));

        if (!GlobalContext.isLocal() && !GlobalContext.debugMode)
            menuItems.add(new ExitMenuItem(context));
        else
          menuItems.add(new RestartMenuItem(context));
    }
}
