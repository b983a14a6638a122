/*
 * Checks OptionsMenu with a single scan-code item: it fills a RoboMenu with that item, passes a
 * tap on it to the item, reports an unknown id as not handled, and finishes the activity for the
 * home id.
 */
package eu.ixmero.app.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import eu.ixmero.app.R;
import eu.ixmero.app.android.menu.items.ScanCodeMenuItem;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** An options menu lists its items by position, runs the selected one, and home goes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OptionsMenuTest {
    @Test
    public void selectedItemRunsAndHomeGoesBack() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final OptionsMenu options = new OptionsMenu(activity) {
            {
                // The instance initializer of this anonymous subclass sets menuItems before
                // populateMenu reads them.
                menuItems = Collections.singletonList(new ScanCodeMenuItem(activity));
            }
        };
        final RoboMenu menu = new RoboMenu(activity);
        assertTrue(options.populateMenu(menu, null));
        assertEquals(1, menu.size());
        assertEquals(activity.getString(R.string.scan_qr), menu.getItem(0).getTitle().toString());

        assertTrue(options.onOptionsItemSelected(menu.getItem(0)));
        final Intent scan = shadowOf(activity).getNextStartedActivity();
        // The scan item starts its activity by intent action, not by class, so the action string
        // is what gets checked.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // Id 5 matches no item, so the selection comes back as not handled.
        assertFalse(options.onOptionsItemSelected(new RoboMenuItem(5)));
        assertTrue(options.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
