package eu.ixmero.app.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.HouseBuilder;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.poller.PollerDatabase;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J8: the dashboard of an activated config shows its groups as tabs with page dots, lists its
 * floating screen in the drawer and opens it, and shows a warning header on a connection problem.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String device(String uid, int member) {
        return "{'class':'AnalogDeviceInfo','uid':'" + uid + "','controllerId':'plc','readBinding':"
                + "{'objectType':7,'objectId':1,'memberId':" + member + "}}";
    }

    /** The drawer slides on each frame's draw, which Robolectric doesn't run. */
    private static void slide(MainActivity activity) {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.drawer.getDrawerLayout().computeScroll();
        }
    }

    @After
    public void tearDown() {
        ConfigUtils.clearGlobalContext();
        ConfigUtils.clearSelectedConfigId();
    }

    @Before
    public void freshConfigStore() throws Exception {
        TestSessions.freshConfigStore();
    }

    @Test
    public void groupsAreTabsAndTheFloatingScreenOpensFromTheDrawer() throws Exception {
        String id = "ab12cd34ef56";
        TestSessions.storeConfig(id, "{'version':5,'theme':{'showScreenDots':true},"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':[{'class':'ClimatixJSONControllerInfo',"
                + "  'uid':'plc','name':'PLC','firmwareVersion':11.0,'host':'127.0.0.1','port':9}]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','children':["
                + "  {'class':'DeviceGroupInfo','uid':'living','name':'Living','children':[" + device("t1", 1) + "]},"
                + "  {'class':'DeviceGroupInfo','uid':'kitchen','name':'Kitchen','children':[" + device("t2", 2) + "]}]},"
                + "'floatingScreens':{'class':'DeviceGroupInfo','uid':'floats','children':["
                + "  {'class':'DeviceGroupInfo','uid':'boiler','name':'Boiler','showInMenu':true,'children':[" + device("t3", 3) + "]}]}}");
        ConfigUtils.selectConfigId(id);
        assertTrue(ConfigUtils.activateConfig(id));
        HouseBuilder.build(GlobalContext.themeStore);
        ControllerRegistry.createControllers(GlobalContext.themeStore.controllers);
        PollerDatabase.build();
        GlobalContext.setReady(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(2, tabs.getTabCount());
        LinearLayout dots = activity.findViewById(R.id.dots_layout);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());

        // a dot selects its page
        dots.getChildAt(1).performClick();
        assertEquals(1, tabs.getSelectedTabPosition());

        // the drawer opens from the toolbar and lists the floating screen first, then the menu
        activity.findViewById(R.id.toolbar_icon_layout).performClick();
        slide(activity);
        assertTrue(activity.drawer.isDrawerOpen());
        IDrawerItem boiler = activity.drawer.getDrawerItems().get(0);
        assertEquals("Boiler", ((Nameable) boiler).getName().getText());
        assertTrue(activity.drawer.getDrawerItems().size() > 2);
        ((AbstractDrawerItem<?, ?>) boiler).getOnDrawerItemClickListener().onItemClick(null, 0, boiler);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.floatingShown);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_screen_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        // back closes the drawer first, then the floating screen
        activity.onBackPressed();
        slide(activity);
        assertFalse(activity.drawer.isDrawerOpen());
        assertTrue(activity.floatingShown);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.floating_screen_layout).getVisibility());

        // nothing answers at the controller's address: the poller reports it in a header
        View header = activity.findViewById(R.id.connection_problem_warning_header);
        for (int i = 0; i < 200 && header.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.licensing_problem_warning_header).getVisibility());
    }
}
