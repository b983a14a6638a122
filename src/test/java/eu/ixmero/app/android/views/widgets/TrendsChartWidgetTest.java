/*
 * Gives the controller a demoTrends field carrying gzip-compressed, Base64-encoded trend JSON and
 * builds a TrendsChartWidget on the config's chart widget. The test then checks what the chart
 * draws after sync. The sync completes outside the test thread, so the test polls the chart's data
 * while idling the main looper. Only the trend marked shown may appear, cut to the hour before the
 * newest sample.
 */
package eu.ixmero.app.android.views.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import eu.ixmero.TestSessions;
import com.github.mikephil.charting.data.LineData;

import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.widget.TrendsWidget;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The trends chart syncs its shown trends and, once every one has answered, draws each shown
 * trend's items of the chosen interval (the last hour of the controller's demo trends).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrendsChartWidgetTest {

    @After
    public void tearDown() {
        TestSessions.clear();
    }

    @Test
    public void syncDrawsTheShownTrendsOfTheInterval() throws Exception {
        // Time of the newest supply sample; the others are offsets from it in milliseconds. For
        // example, 7_200_000 is two hours earlier, 3_000_000 is 50 minutes and 1_200_000 is 20
        // minutes.
        long last = 1_700_000_000_000L;
        String trends = "{'supply':[" + item(last - 7_200_000L, 18) + "," + item(last - 3_000_000L, 19.5) + ","
                + item(last - 1_200_000L, 21) + "," + item(last, 22) + "],"
                + "'return':[" + item(last - 600_000L, 30) + "]}";
        String json = "{'version':5,"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':[{'class':'ClimatixJSONControllerInfo',"
                + "  'uid':'plc','name':'PLC','firmwareVersion':11.0,'demoValues':{},'demoTrends':'" + gzipBase64(trends) + "'}]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'all','children':["
                + "  {'class':'DeviceGroupInfo','uid':'info','name':'Info','children':["
                + "    {'class':'TrendsWidgetInfo','uid':'chart','name':'Chart','controllerId':'plc','trends':["
                + "      {'address':'supply','label':'Supply','shown':true},{'address':'return','label':'Return','shown':false}]}]}]}}";
        TestSessions.activate(json, TestSessions.noStorage());

        // the dashboard (MainActivity) sets the theme up before it builds any widget
        ThemeManager.init(RuntimeEnvironment.getApplication());
        TrendsChartWidget widget = new TrendsChartWidget(RuntimeEnvironment.getApplication(),
                (TrendsWidget) GlobalContext.sessionManager.findDeviceByUid("chart"));
        widget.sync();
        LineData data = null;
        // Polls at most 50 times, 100 ms apart (about five seconds), idling the main looper each
        // round so results handed back from the sync can reach the chart. The loop stops as soon
        // as the chart has data.
        for (int i = 0; i < 50 && data == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            data = widget.chart.getData();
        }
        assertNotNull(data);
        // One data set, because 'return' is marked shown false and must not be drawn even though
        // it has a sample inside the hour.
        assertEquals(1, data.getDataSets().size());
        assertEquals("Supply", data.getDataSets().get(0).getLabel());
        // the hour before the newest item, without the newest: 19.5 and 21
        assertEquals(2, data.getEntryCount());
        // The first entry is the sample 50 minutes before the newest; the value 18, two hours
        // back, lies outside the interval.
        assertEquals(19.5f, data.getDataSets().get(0).getEntries().get(0).getY(), 0f);
    }

    /**
     * Writes one trend item in the same single-quoted style as the config text; gzipBase64 turns
     * the quotes into double quotes before compressing.
     */
    private static String item(long date, double value) {
        return "{'date':" + date + ",'value':" + value + "}";
    }

    /**
     * The quotes are swapped here because, once compressed and encoded, the trend text is out of
     * reach of the quote replacement applied to the surrounding config.
     */
    private static String gzipBase64(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
