/*
 * Robolectric test that builds a session from inline JSON. The config has a PLC with a demo value,
 * one temperature output, and a favorites and a presets widget. It picks the temperature in both
 * widgets' dialogs under one configId, switches to another id, reloads, and switches back.
 * Favorites.favorites and PresetBar.presets are static and are read again by reload() for the
 * current GlobalContext.configId. TestSessions.clear runs after the test so the session does not
 * leak into later tests.
 */
package eu.ixmero.app.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import android.app.Activity;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.views.widgets.WidgetFactory;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.util.IdEncoder;
import eu.ixmero.widget.InfoWidget;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Favorites and presets picked in their widgets' dialogs are stored per config: another config
 * starts without them and the first one reads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndPresetsTest {

    @After
    public void tearDown() {
        TestSessions.clear();
    }

    /** Ticks the given entry of the latest multi-choice dialog and presses its positive button. */
    private static void choose(int index) {
        // The cast assumes that the click just made opened a MaterialDialog and that it is the
        // latest one.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Replaces any earlier selection with the single given index before confirming.
        dialog.setSelectedIndices(new Integer[] {index});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void favoritesAndPresetsAreKeptPerConfig() throws Exception {
        // One binding serves for both reading and writing, and the demo value key is encoded from
        // the same 7, 1, 1, so the temperature reads 21.5.
        String binding = "{'objectType':7,'objectId':1,'memberId':1}";
        String json = "{'version':5,"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':[{'class':'ClimatixJSONControllerInfo',"
                + "  'uid':'plc','name':'PLC','firmwareVersion':11.0,'demoValues':{'" + IdEncoder.encodeIdLittleEndian(7, 1, 1) + "':'21.5'}}]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'all','children':["
                + "  {'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms','children':["
                + "    {'class':'AnalogDeviceInfo','uid':'temp','name':'Temperature','controllerId':'plc','minValue':5,'maxValue':30,"
                + "     'readBinding':" + binding + ",'writeBinding':" + binding + "}]},"
                + "  {'class':'DeviceGroupInfo','uid':'home','name':'Home','children':["
                + "    {'class':'FavoritesWidgetInfo','uid':'fav','items':[]},{'class':'PresetsWidgetInfo','uid':'pre'}]}]}}";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigUtils.initPrefs(activity);
        ThemeManager.init(activity);
        // The prefs and the theme are set up before the session is activated, and logIn follows
        // activation.
        TestSessions.activate(json, TestSessions.noStorage());
        TestSessions.logIn(null);
        BaseDevice<?> temp = GlobalContext.sessionManager.findOutputByUid("temp");
        temp.refresh(true, true);
        // Waits up to 400 times 25 ms, about 10 seconds, for the refresh, so that the preset saves
        // 21.5 and not an unknown state.
        for (int i = 0; i < 400 && !temp.getState().isKnown(); i++) {
            Thread.sleep(25);
        }
        // Set after activation; favorites and presets picked from now on are stored under this id.
        GlobalContext.configId = "aaaa00000001";

        ViewGroup favorites = (ViewGroup) WidgetFactory.createWidget(activity,
                (InfoWidget) GlobalContext.sessionManager.findDeviceByUid("fav"));
        ViewGroup presets = (ViewGroup) WidgetFactory.createWidget(activity,
                (InfoWidget) GlobalContext.sessionManager.findDeviceByUid("pre"));
        assertTrue(Favorites.favorites.isEmpty());
        assertTrue(PresetBar.presets.isEmpty());

        // "Select favorites" (the layout's last button) offers the temperature; it is ticked
        favorites.getChildAt(favorites.getChildCount() - 1).performClick();
        choose(0);
        assertEquals(Collections.singleton("temp"), Favorites.favorites);

        // "New preset" keeps the temperature's present state under the name typed
        presets.getChildAt(presets.getChildCount() - 1).performClick();
        choose(0);
        // Ticking the entry opens a second dialog that asks for the preset's name.
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Evening");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Collections.singleton("Evening"), PresetBar.presets.keySet());

        // another config has neither; the first one reads both back
        GlobalContext.configId = "bbbb00000002";
        // Both reloads are needed after changing configId, because the static collections keep the
        // old config's data until reloaded.
        Favorites.reload();
        PresetBar.reload();
        assertTrue(Favorites.favorites.isEmpty());
        assertTrue(PresetBar.presets.isEmpty());

        GlobalContext.configId = "aaaa00000001";
        Favorites.reload();
        PresetBar.reload();
        assertEquals(Collections.singleton("temp"), Favorites.favorites);
        // The saved value is 21.5, the PLC's demo value read before the preset was made.
        assertEquals(new java.math.BigDecimal("21.5"),
                PresetBar.presets.get("Evening").getSavedStates().get("temp").getValue());
        // Two children: the "Evening" preset button at index 0, followed by the new-preset button.
        assertEquals(2, presets.getChildCount());
        assertEquals("Evening", ((android.widget.TextView) presets.getChildAt(0)).getText().toString());
    }
}
