/*
 * Builds a session from an inline config holding one analog device and one HTML widget, renders
 * the widget through HtmlTextView, and compares the shown text with the device's formatted state.
 * The second placeholder names a uid that no device in the config has, and the view shows it as
 * "?".
 */
package eu.ixmero.app.android.views.widgets;

import static org.junit.Assert.assertEquals;

import eu.ixmero.TestSessions;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.widget.HtmlWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The HTML widget shows its text with each [[device]] placeholder replaced by the device's value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HtmlWidgetViewTest {

    /**
     * Uid of the analog device that the first placeholder refers to.
     */
    private static final String TEMP = "6f1c2a7e-0b4d-4c1e-9a55-3d2e8b7c9f10";
    /**
     * Uid that matches no device in the config, so its placeholder has nothing to resolve to.
     */
    private static final String MISSING = "0d9b8a7c-6e5f-4a3b-8c2d-1e0f9a8b7c6d";

    @After
    public void tearDown() {
        TestSessions.clear();
    }

    @Test
    public void placeholdersShowTheDeviceValue() {
        String json = "{'version':5,"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':[{'class':'ClimatixJSONControllerInfo',"
                + "  'uid':'plc','name':'PLC','firmwareVersion':11.0,'demoValues':{}}]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'all','children':["
                + "  {'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms','children':["
                + "    {'class':'AnalogDeviceInfo','uid':'" + TEMP + "','name':'Temperature','controllerId':'plc','minValue':5,'maxValue':30,'defaultValue':21}]},"
                + "  {'class':'DeviceGroupInfo','uid':'info','name':'Info','children':["
                + "    {'class':'HTMLWidgetInfo','uid':'html','source':'Inside: [[" + TEMP + "]], outside: [[" + MISSING + "]]'}]}]}}";
        TestSessions.activate(json, TestSessions.noStorage());

        HtmlWidget widget = (HtmlWidget) GlobalContext.sessionManager.findDeviceByUid("html");
        HtmlTextView view = new HtmlTextView(RuntimeEnvironment.getApplication(), widget);
        // Idling the main looper runs any work queued during onResume, so the text is read only
        // after the placeholders are filled in.
        view.onResume();
        ShadowLooper.idleMainLooper();
        // The expected text takes the value from the session rather than a literal, so it holds
        // whatever formatting getFormattedState applies to the default of 21.
        String value = GlobalContext.sessionManager.findOutputByUid(TEMP).getFormattedState();
        assertEquals("Inside: " + value + ", outside: ?", view.getText().toString());
    }
}
