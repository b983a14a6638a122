/*
 * Abstract base for menu entries: each supplies a title string resource, may handle selection, and
 * adds itself to an Android Menu under a caller-chosen item id.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.view.Menu;

public abstract class BaseMenuItem {

    protected Context context;

    public BaseMenuItem(final Context context) {
        this.context = context;
    }

    public abstract int getTitleResId();
    /**
     * Default does nothing and returns false; subclasses override it to act and return true.
     */
    public boolean onSelect() { return false; }

    public void addToMenu(final Menu menu, final int id) {
        menu.add(0, id, 0, this.getTitleResId());
    }
}
