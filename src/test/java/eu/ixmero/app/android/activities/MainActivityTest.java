/*
 * Opens MainActivity on configs stored through TestSessions and checks the dashboard: tabs and
 * page dots, the drawer and its floating screen, and rows and widgets that follow a controller. It
 * also checks control writes, alarm pop-ups, and a read-only row that still opens for one
 * customer. Most tests start a StandIn controller set up by a controller.json holding the given
 * objects and alarm rules, and stop it in finally. plcValue reads or writes that controller's
 * objects over its JSON endpoint, so a test can change values behind the app and check what the
 * app wrote. Polling runs off the main thread, so results are checked with TestSessions.waitFor
 * and await. Each test starts from a fresh config store, and tearDown clears the global context
 * and the selected config id.
 */
package eu.ixmero.app.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;

import eu.ixmero.app.R;
import eu.ixmero.app.android.buttons.ListItem;
import eu.ixmero.app.android.views.widgets.AlarmsWidgetView;
import eu.ixmero.app.android.views.widgets.ClockWidgetView;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.standin.StandIn;
import eu.ixmero.util.Customer;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.util.IdEncoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dashboard of an activated config shows its groups as tabs with page dots, lists its
 * floating screen in the drawer and opens it, and shows a warning header on a connection problem.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The customer the cloud delivers the config for (its id), or null. */
    private String customer;

    /**
     * An analog device on controller plc reading object type 7, id 1 and the given member; for
     * example device("t3", 3) reads the object that plcValue addresses as 7/1/3.
     */
    private static String device(String uid, int member) {
        return "{'class':'AnalogDeviceInfo','uid':'" + uid + "','controllerId':'plc','readBinding':"
                + "{'objectType':7,'objectId':1,'memberId':" + member + "}}";
    }

    /** The drawer slides on each frame's draw, which Robolectric doesn't run. */
    private static void slide(MainActivity activity) {
        // Twenty rounds of 50 ms move the looper clock one second in all. Each round then calls
        // computeScroll, so the drawer's scroller moves as it would on drawn frames.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.drawer.getDrawerLayout().computeScroll();
        }
    }

    @After
    public void tearDown() {
        // Clears what the dashboard activated, so no session or controller state reaches the next
        // test.
        ConfigUtils.clearGlobalContext();
        // Also drops the selected config id.
        ConfigUtils.clearSelectedConfigId();
    }

    @Before
    public void freshConfigStore() throws Exception {
        // Runs before each test, so configs from earlier tests are gone.
        TestSessions.freshConfigStore();
    }

    @Test
    public void groupsAreTabsAndTheFloatingScreenOpensFromTheDrawer() throws Exception {
        // The raw id form; storeConfig and openDashboard in this test both take it as is.
        String id = "ab12cd34ef56";
        // Two groups under the topology become two tabs. showScreenDots turns on the dots row, and
        // the floating group with showInMenu is what the drawer lists.
        TestSessions.storeConfig(id, "{'version':5,'theme':{'showScreenDots':true},"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':[{'class':'ClimatixJSONControllerInfo',"
                + "  'uid':'plc','name':'PLC','firmwareVersion':11.0,'host':'127.0.0.1','port':9}]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','children':["
                + "  {'class':'DeviceGroupInfo','uid':'living','name':'Living','children':[" + device("t1", 1) + "]},"
                + "  {'class':'DeviceGroupInfo','uid':'kitchen','name':'Kitchen','children':[" + device("t2", 2) + "]}]},"
                + "'floatingScreens':{'class':'DeviceGroupInfo','uid':'floats','children':["
                + "  {'class':'DeviceGroupInfo','uid':'boiler','name':'Boiler','showInMenu':true,'children':[" + device("t3", 3) + "]}]}}");
        // Gives plc a MAC in the map that openDashboard takes.
        MainActivity activity = TestSessions.openDashboard(id, Collections.singletonMap("plc", "02-00-00-00-00-17")).get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The adapter and the tab layout both count the two topology groups.
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(2, tabs.getTabCount());
        LinearLayout dots = activity.findViewById(R.id.dots_layout);
        assertEquals(View.VISIBLE, dots.getVisibility());
        // One dot for each page.
        assertEquals(2, dots.getChildCount());

        // a dot selects its page
        dots.getChildAt(1).performClick();
        // Clicking dot 1 moves the selected tab to index 1, so dots and tabs follow the same page.
        assertEquals(1, tabs.getSelectedTabPosition());

        // the drawer opens from the toolbar and lists the floating screen first, then the menu
        activity.findViewById(R.id.toolbar_icon_layout).performClick();
        // Opening is animated, so the drawer only reports open once slide() has moved it.
        slide(activity);
        assertTrue(activity.drawer.isDrawerOpen());
        // Index 0 is the floating screen, listed before the menu entries.
        IDrawerItem boiler = activity.drawer.getDrawerItems().get(0);
        assertEquals("Boiler", ((Nameable) boiler).getName().getText());
        // More than two items means the menu entries follow the floating one.
        assertTrue(activity.drawer.getDrawerItems().size() > 2);
        ((AbstractDrawerItem<?, ?>) boiler).getOnDrawerItemClickListener().onItemClick(null, 0, boiler);
        // Runs the posted work of the item click so the floating screen is shown.
        ShadowLooper.idleMainLooper();
        // The floating screen takes the pager's place instead of being stacked on it.
        assertTrue(activity.floatingShown);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_screen_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        // back closes the drawer first, then the floating screen
        activity.onBackPressed();
        // The drawer must slide shut before back is pressed again.
        slide(activity);
        assertFalse(activity.drawer.isDrawerOpen());
        // The first back press only closes the drawer.
        assertTrue(activity.floatingShown);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The second back press closes the floating screen and brings the pager back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.floating_screen_layout).getVisibility());

        // nothing answers at the controller's address: the poller reports it in a header
        View header = activity.findViewById(R.id.connection_problem_warning_header);
        // Waits up to 200 × 50 ms = 10 s of real time, idling the looper each round so the
        // poller's posted update can reach the header.
        for (int i = 0; i < 200 && header.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Only the connection header appears; the licensing header stays hidden.
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.licensing_problem_warning_header).getVisibility());
    }
    /** A stand-in controller's object (7/1/1 or 8704/1/321) over its JSON API: read, or written first. */
    private static double plcValue(StandIn standIn, String write) throws Exception {
        // Shorthand for object 7/1/1, the analog row's read and write binding in the rows test.
        return plcValue(standIn, 7, 1, write);
    }

    private static double plcValue(StandIn standIn, int type, int member, String write) throws Exception {
        // The same encoding the request puts in ID and the response uses as the key under values.
        String id = IdEncoder.encodeIdLittleEndian(type, 1, member);
        // FN is Read when write is null. Otherwise FN is Write and ID carries "id;value", for
        // example the id then ";25".
        HttpUrl url = HttpUrl.parse("http://127.0.0.1:" + standIn.controllerPort() + "/jsongen.html").newBuilder()
                .addQueryParameter("FN", write == null ? "Read" : "Write")
                .addQueryParameter("ID", write == null ? id : id + ";" + write).build();
        // Basic auth with ADMIN/standin, the user that standIn() writes into controller.json.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url)
                .header("Authorization", Credentials.basic("ADMIN", "standin")).build()).execute()) {
            // Returns the number the response lists under the id, so a read answers the object's
            // current value.
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("values").get(id).getAsDouble();
        }
    }

    /** A stand-in controller (its MAC 02-00-00-00-00-17) holding these objects and alarm rules (single quotes). */
    private static StandIn standIn(String objects, String alarms) throws Exception {
        // Each call gets its own folder, so tests never share a controller file.
        File folder = Files.createTempDirectory("standin").toFile();
        // Written before the StandIn is built. The fixed MAC and user wrap the objects and alarms
        // passed in, and single quotes are turned into double quotes as in the config templates.
        Files.write(new File(folder, "controller.json").toPath(), ("{'mac':'02-00-00-00-00-17','users':{'ADMIN':'standin'},"
                + "'objects':" + objects + ",'alarms':" + alarms + "}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        StandIn standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        // Already started; callers stop it in their finally blocks.
        return standIn;
    }

    /**
     * The dashboard of a config activated before: the stand-in's controller 'plc' and these other
     * controllers (of which 'heat' is paired too), a list page of these rows and the floating
     * screen Boiler (7/1/3).
     * The app keeps a page's fragments by group uid for the life of the process, so each test
     * names its own page.
     */
    private ActivityController<MainActivity> openDashboard(StandIn standIn, String page, String controllers, String rows) throws Exception {
        // The same dashed id for every test; the page uid keeps the tests apart.
        String id = "C-11FE-11FE-11FE";
        // plc points at this StandIn's controller port with the ADMIN credentials. The floating
        // screen's uid is the page name plus Boiler, so it is unique per test as well, and
        // customer is passed so a test can set it first.
        TestSessions.storeConfig(id, "{'version':5,'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':["
                + "  {'class':'ClimatixJSONControllerInfo','uid':'plc','name':'PLC','firmwareVersion':11.0,'host':'127.0.0.1',"
                + "   'port':" + standIn.controllerPort() + ",'username':'ADMIN','password':'standin'}" + controllers + "]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','children':["
                + "  {'class':'DeviceGroupInfo','uid':'" + page + "','name':'" + page + "','isList':true,'children':[" + rows + "]}]},"
                + "'floatingScreens':{'class':'DeviceGroupInfo','uid':'floats','children':["
                + "  {'class':'DeviceGroupInfo','uid':'" + page + "Boiler','name':'Boiler','isList':true,'showInMenu':true,'children':[" + device("t3", 3) + "]}]}}", customer);
        // the communication speed setting: idle devices and alarms are read again after 30 s and 10 s
        ConfigUtils.prefs.edit().putString("polling", "fast").commit();
        // heat gets a MAC even in tests whose config has no heat controller; an unused entry is
        // harmless.
        Map<String, String> macs = new HashMap<>();
        macs.put("plc", "02-00-00-00-00-17");
        macs.put("heat", "02-00-00-00-00-18");
        // storeConfig takes the dashed id, and openDashboard is given its raw form.
        return TestSessions.openDashboard(DeviceIds.toRawId(id), macs);
    }

    @Test
    public void rowsAndWidgetsFollowTheControllerAndTheControlWritesToIt() throws Exception {
        // 7/1/1 starts at 23 within 5..30, and 7/1/3 backs the floating Boiler row. The alarm rule
        // watches 8704/1/321, which starts at 21.5, below its high of 40.
        StandIn standIn = standIn("{'7/1/1':{'value':'23','rep':1,'low':'5','high':'30'},'7/1/3':{'value':'68','rep':1},"
                + "'8704/1/321':{'value':'21.5','rep':1},'37/1/1':{'value':'0','rep':3},'37/2/1':{'value':'0','rep':3}}",
                "[{'object':'8704/1/321','high':40,'class':1,'text':'Too hot'}]");
        try {
            // A list page with an analog row that is both read and written at 7/1/1, a clock, an
            // alarms widget and a links widget.
            ActivityController<MainActivity> dashboard = openDashboard(standIn, "Lounge", "",
                    "    {'class':'AnalogDeviceInfo','uid':'temp','name':'Temperature','controllerId':'plc','minValue':5,'maxValue':30,"
                    + "     'readBinding':{'objectType':7,'objectId':1,'memberId':1},'writeBinding':{'objectType':7,'objectId':1,'memberId':1}},"
                    + "    {'class':'ClockWidgetInfo','uid':'clock','controllerId':'plc'},"
                    + "    {'class':'AlarmsWidgetInfo','uid':'alarmList','controllerId':'plc'},"
                    // a links widget with no links yet
                    + "    {'class':'LinksWidgetInfo','uid':'links'}");
            MainActivity activity = dashboard.get();
            View decor = activity.getWindow().getDecorView();
            // the row shows the controller's value, the clock widget the controller's date
            TestSessions.waitFor(() -> TestSessions.findText(decor, "23") != null);
            // Only the year is matched, so the clock check does not depend on the day or time.
            String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
            ClockWidgetView clock = TestSessions.find(decor, ClockWidgetView.class);
            // Polls until the clock widget's text contains this year.
            TestSessions.waitFor(() -> clock.getText().toString().contains(year));

            // a floating screen opens from the drawer and closes; polling goes on
            IDrawerItem boiler = activity.drawer.getDrawerItems().get(0);
            ((AbstractDrawerItem<?, ?>) boiler).getOnDrawerItemClickListener().onItemClick(null, 0, boiler);
            // Runs the item click's posted work so the floating screen opens.
            ShadowLooper.idleMainLooper();
            // its rows are polled too
            plcValue(standIn, 7, 3, "69");
            // Writing 69 to 7/1/3 behind the app must reach the floating screen's row while it is
            // open.
            TestSessions.waitFor(() -> TestSessions.findText(decor, "69") != null);
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            // Back closed the floating screen.
            assertFalse(activity.floatingShown);
            plcValue(standIn, "25");
            // The page row keeps polling after the floating screen closes: 25 written to 7/1/1
            // shows up.
            TestSessions.waitFor(() -> TestSessions.findText(decor, "25") != null);
            // back on the dashboard from another screen, polling goes on
            dashboard.pause().resume();
            // After pause and resume the row still follows the controller, now at 24.
            plcValue(standIn, "24");
            TestSessions.waitFor(() -> TestSessions.findText(decor, "24") != null);

            // the row opens the analog control: one step up, OK writes it to the controller
            TestSessions.find(decor, ListItem.class).performClick();
            // Clicking the row opens the analog control as a dialog.
            TestSessions.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            MaterialDialog control = (MaterialDialog) ShadowDialog.getLatestDialog();
            // One step up from 24 gives 25.
            TestSessions.findText(control.getWindow().getDecorView(), "+").performClick();
            control.getActionButton(DialogAction.POSITIVE).performClick();
            // await reads the controller until 7/1/1 holds 25, which proves OK wrote the new
            // value.
            TestSessions.await(() -> plcValue(standIn, null) == 25);

            // an alarm raised on the controller pops up and is listed by the alarms widget
            plcValue(standIn, 8704, 321, "45");
            // The alarm dialog is the first dialog that is not the control, which is why it is
            // compared against control.
            TestSessions.waitFor(() -> ShadowDialog.getLatestDialog() != control);
            assertNotNull(TestSessions.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    activity.getString(R.string.there_is_an_alarm_in_your_device)));
            // The widget's second child holds the alarm rows.
            ViewGroup alarmRows = (ViewGroup) TestSessions.find(decor, AlarmsWidgetView.class).getChildAt(1);
            // The first row ends with the rule's text once the alarm is read.
            TestSessions.waitFor(() -> ((TextView) alarmRows.getChildAt(0)).getText().toString().endsWith("Too hot"));
        } finally {
            // Stopped even when an assertion fails, so no StandIn outlives its test.
            standIn.stop();
        }
    }

    @Test
    public void theBackgroundPassReadsAlarmsOffThePageAndTheModbusControllersRows() throws Exception {
        // Only the objects the page reads and the alarm object are given, with the same alarm rule
        // as the rows test.
        StandIn standIn = standIn("{'7/1/1':{'value':'23','rep':1},'8704/1/321':{'value':'21.5','rep':1},"
                + "'37/1/1':{'value':'0','rep':3},'37/2/1':{'value':'0','rep':3}}", "[{'object':'8704/1/321','high':40,'class':1,'text':'Too hot'}]");
        // Saved and then pointed at the StandIn's cloud port for the heat controller, which is
        // addressed through its cloud access point.
        String loopback = System.getProperty("ixmero.loopback");
        System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        try {
            // the access point's holding register 100 holds 215
            new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + standIn.cloudPort() + "/2/data/write/H-AB12-CD34-EF57/M1-S1")
                    .post(new FormBody.Builder().add("H100", "215").build()).build()).execute().close();
            // heat is a Modbus controller reached by cloudApId H-AB12-CD34-EF57, the access point
            // whose register was written above. The flow row reads holding register 100, so the
            // page should show 215.
            MainActivity activity = openDashboard(standIn, "Cellar", ",{'class':'ClimatixModbusControllerInfo','uid':'heat','name':'Heat pump',"
                    + "'cloudApId':'H-AB12-CD34-EF57','specialDeviceInfoDatabase':" + TestSessions.modbusTable("heat") + "}",
                    "{'class':'AnalogDeviceInfo','uid':'temp','name':'Temperature','controllerId':'plc','readBinding':{'objectType':7,'objectId':1,'memberId':1}},"
                    + "{'class':'AnalogDeviceInfo','uid':'flow','name':'Flow','controllerId':'heat','readBinding':"
                    + "  {'modbusRegisterType':'RW_REGISTERS','modbusDataType':'UNSIGNED_WORD','modbusRegisterNumber':100}}").get();
            View decor = activity.getWindow().getDecorView();
            // The same pass shows both the plc row and the Modbus row.
            TestSessions.waitFor(() -> TestSessions.findText(decor, "23") != null);
            TestSessions.waitFor(() -> TestSessions.findText(decor, "215") != null);

            // no alarms widget on the page: the alarm manager is read in the background
            plcValue(standIn, 8704, 321, "45");
            // No dialog was shown before, so any dialog is the alarm.
            TestSessions.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertNotNull(TestSessions.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    activity.getString(R.string.there_is_an_alarm_in_your_device)));
        } finally {
            // Restores the saved address before the StandIn is stopped.
            System.setProperty("ixmero.loopback", loopback);
            standIn.stop();
        }
    }

    @Test
    public void aReadOnlyRowOpensItsControlForTheExemptedCustomer() throws Exception {
        // 7/1/2 holds 2, the readId of Comfort.
        StandIn standIn = standIn("{'7/1/2':{'value':'2','rep':3}}", "[]");
        // Set before openDashboard, which hands customer to storeConfig; JUnit makes a new
        // instance for each test, so in every other test it stays null.
        customer = Customer.OILON.id;
        try {
            // An enum row marked isReadonly with only a read binding.
            MainActivity activity = openDashboard(standIn, "Hall", "", "{'class':'EnumDeviceInfo','uid':'mode','name':'Mode','controllerId':'plc',"
                    + "'isReadonly':true,'readBinding':{'objectType':7,'objectId':1,'memberId':2},"
                    + "'states':[{'label':'Eco','readId':'1'},{'label':'Comfort','readId':'2'}]}").get();
            View decor = activity.getWindow().getDecorView();
            // Value 2 is shown as Comfort because it matches that state's readId.
            TestSessions.waitFor(() -> TestSessions.findText(decor, "Comfort") != null);
            // the read-only row still opens its state list for this customer
            TestSessions.find(decor, ListItem.class).performClick();
            // A dialog opens even though the row is read-only.
            TestSessions.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // The opened dialog lists the Eco state.
            assertNotNull(TestSessions.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Eco"));
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void statesAreReadAndWrittenByTheirIds() throws Exception {
        // Same object as the read-only test, but this row also has a write binding and writeIds.
        StandIn standIn = standIn("{'7/1/2':{'value':'2','rep':3}}", "[]");
        try {
            MainActivity activity = openDashboard(standIn, "Office", "", "{'class':'EnumDeviceInfo','uid':'mode','name':'Mode','controllerId':'plc',"
                    + "'readBinding':{'objectType':7,'objectId':1,'memberId':2},'writeBinding':{'objectType':7,'objectId':1,'memberId':2},"
                    + "'states':[{'label':'Eco','readId':'1','writeId':'1'},{'label':'Comfort','readId':'2','writeId':'2'}]}").get();
            View decor = activity.getWindow().getDecorView();
            // Value 2 is shown as Comfort, the state whose readId is 2.
            TestSessions.waitFor(() -> TestSessions.findText(decor, "Comfort") != null);
            // the row opens the state list: Eco is written as its write id
            TestSessions.find(decor, ListItem.class).performClick();
            TestSessions.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // The state list shown for the row.
            MaterialDialog states = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((View) TestSessions.findText(states.getWindow().getDecorView(), "Eco").getParent()).performClick();
            // Eco, picked by clicking the row that holds its text, is confirmed with OK.
            states.getActionButton(DialogAction.POSITIVE).performClick();
            // await reads 7/1/2 until it holds 1, the writeId of Eco, so the write used the id and
            // not the label.
            TestSessions.await(() -> plcValue(standIn, 7, 2, null) == 1);
            // The next poll reads 1 back and the row shows Eco.
            TestSessions.waitFor(() -> TestSessions.findText(decor, "Eco") != null);
        } finally {
            // Stopped in finally whatever the outcome.
            standIn.stop();
        }
    }
}
