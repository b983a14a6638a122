/*
 * Base class for the option menus. Subclasses fill menuItems in their constructors, populateMenu
 * adds each item to the Android menu with its list index as the id, and onOptionsItemSelected maps
 * a selected id back to that index.
 */
package eu.ixmero.app.android.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import eu.ixmero.app.android.menu.items.BaseMenuItem;

import java.util.List;

public abstract class OptionsMenu {


    protected Context context;

    /**
     * Must be set by the subclass constructor before populateMenu or onOptionsItemSelected runs,
     * or both fail with a NullPointerException.
     */
    protected List<BaseMenuItem> menuItems;


    public OptionsMenu(final Context context) {

        this.context = context;
    }

    // Each item is added with its list position as menu item id
    public final boolean populateMenu(final Menu menu, final MenuInflater menuInflater)
    {
        int counter = 0;
        for(final BaseMenuItem menuItem : menuItems)
        {
            menuItem.addToMenu(menu, counter);
            counter++;
        }
        return true;
    }


    public final boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        // Home acts as back only for an Activity context; otherwise its id falls through to the
        // index lookup below.
        if (menuItem.getItemId() == android.R.id.home) {
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
                return true;
            }
        }

        // Ids at or beyond the list size return false; for example, id 3 with three items.
        if(menuItems.size() > menuItem.getItemId())
            return menuItems.get(menuItem.getItemId()).onSelect();

        return false;
    }
}
