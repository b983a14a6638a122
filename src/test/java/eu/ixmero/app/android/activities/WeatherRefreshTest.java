/*
 * Runs a StandIn server over a temporary folder that holds weather/Vienna.json, points the app's
 * cloud at it through the ixmero.loopback system property, selects a config and token, and then
 * drives WeatherRefresher. The first test registers a callback that records station names, calls
 * resume, rewrites the file and resumes again, polling until each name has arrived. The second
 * activates a session with one weather widget, builds that widget's view and polls its view tree
 * until the summary line names the station. Both tests undo their static settings in finally,
 * because the refresher, GlobalContext and system properties outlive a single test.
 */
package eu.ixmero.app.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.ixmero.TestSessions;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.managers.WeatherRefresher;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.widgets.WidgetFactory;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.generic.Mapper;
import eu.ixmero.standin.StandIn;
import eu.ixmero.weather.response.WeatherStatusResponse;
import eu.ixmero.widget.WeatherWidget;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The weather of the config's location is fetched from the stand-in cloud
 * with the config's token, handed to every callback, and fetched anew when the dashboard resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {

    /**
     * Writes the smallest payload the tests rely on: a current block naming the station and an
     * empty forecast, so the station name is the only thing that changes between fetches.
     */
    private static void write(File file, String station) throws Exception {
        Files.write(file.toPath(), ("{\"current\":{\"name\":\"" + station + "\"},\"forecast\":{}}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls at most 200 times, 50 ms apart (about 10 seconds), because the fetch runs on another
     * thread; the assertion's message is the list seen so far, which shows what did arrive if the
     * wait runs out.
     */
    private static void await(List<String> seen, String station) throws InterruptedException {
        for (int i = 0; i < 200 && !seen.contains(station); i++) {
            Thread.sleep(50);
        }
        assertTrue(seen.toString(), seen.contains(station));
    }

    @Test
    public void weatherIsFetchedAndRefreshedOnResume() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        // The file is named after the location that is set in GlobalContext below.
        File weather = new File(folder, "weather/Vienna.json");
        weather.getParentFile().mkdirs();
        write(weather, "Hohe Warte");
        StandIn standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        // setProperty returns the previous value, which is kept so that finally can put it back.
        String loopback = System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        // A copy-on-write list, because the callback adds from the refresh thread while the test
        // thread reads it with contains.
        List<String> seen = new CopyOnWriteArrayList<>();
        Mapper<Void, Object> callback = value -> {
            // Values other than a WeatherStatusResponse are ignored, so only station names end up
            // in the list.
            if (value instanceof WeatherStatusResponse) {
                seen.add(((WeatherStatusResponse) value).name);
            }
            return null;
        };
        try {
            ConfigUtils.initPrefs(RuntimeEnvironment.getApplication());
            ConfigUtils.selectConfigId("ab12cd34ef56");
            // what the activation stores; the location comes from the settings
            ConfigUtils.setToken("5f0c3c52-7b1e-4f3e-9d2a-6c1f0e2b9a11");
            GlobalContext.location = "Vienna";

            // a weather widget registers; the dashboard resumes (the refresh thread may be older)
            WeatherRefresher.addCallback(callback);
            WeatherRefresher.resume();
            await(seen, "Hohe Warte");

            // A different station name in the file makes the second wait pass only if the second
            // resume really fetched again, not if it reused the first result.
            write(weather, "Innere Stadt");
            WeatherRefresher.resume();
            await(seen, "Innere Stadt");
        } finally {
            // The refresher's callbacks are static, so a callback left registered here would keep
            // receiving values in later tests.
            WeatherRefresher.removeCallback(callback);
            ConfigUtils.clearSelectedConfigId();
            GlobalContext.token = null;
            GlobalContext.location = null;
            System.setProperty("ixmero.loopback", loopback);
            standIn.stop();
        }
    }

    @Test
    public void windNearNorthIsShownAsNorth() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        File weather = new File(folder, "weather/Vienna.json");
        weather.getParentFile().mkdirs();
        // Wind at 350 degrees, speed 10 and humidity 60 are the values that appear in the expected
        // summary; weather id 800 and the temperature only make the current block complete.
        Files.write(weather.toPath(), ("{\"current\":{\"name\":\"Hohe Warte\",\"weather\":[{\"id\":800}],"
                + "\"main\":{\"temp\":12.5,\"humidity\":60},\"wind\":{\"speed\":10,\"deg\":350}},\"forecast\":{}}")
                .getBytes(StandardCharsets.UTF_8));
        StandIn standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        String loopback = System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        View view = null;
        try {
            ConfigUtils.initPrefs(RuntimeEnvironment.getApplication());
            ConfigUtils.selectConfigId("ab12cd34ef56");
            ConfigUtils.setToken("5f0c3c52-7b1e-4f3e-9d2a-6c1f0e2b9a11");
            GlobalContext.location = "Vienna";
            // Single-quoted JSON for one group holding a single weather widget whose uid,
            // "weather", is looked up below.
            TestSessions.activate("{'version':5,'topology':{'class':'DeviceGroupInfo','uid':'all','children':["
                    + "  {'class':'DeviceGroupInfo','uid':'info','name':'Info','children':["
                    + "    {'class':'WeatherWidgetInfo','uid':'weather','name':'Weather'}]}]}}", TestSessions.noStorage());
            TestSessions.logIn(null);

            // the dashboard sets the theme up, builds the widget's view and resumes it
            ThemeManager.init(RuntimeEnvironment.getApplication());
            view = WidgetFactory.createWidget(RuntimeEnvironment.getApplication(),
                    (WeatherWidget) GlobalContext.sessionManager.findDeviceByUid("weather"));
            ((ListenerHost) view).onResume();
            WeatherRefresher.resume();
            // The summary stays null until a text view names the station, so the loop ends either
            // on that text or after 200 rounds of 50 ms.
            String summary = null;
            for (int i = 0; i < 200 && summary == null; i++) {
                Thread.sleep(50);
                // Idling the main looper each round runs work posted from the refresh thread,
                // which is when the widget's text gets updated.
                ShadowLooper.idleMainLooper();
                summary = summary(view);
            }
            // 350° lies in the north sector (337.5° to 22.5°)
            assertEquals("Hohe Warte Today: Wind N, 10km/h, Humidity 60%", summary);
        } finally {
            // The view is null when setup failed before it was built; onPause pairs with the
            // onResume above.
            if (view != null) {
                ((ListenerHost) view).onPause();
            }
            ConfigUtils.clearSelectedConfigId();
            TestSessions.clear();
            GlobalContext.location = null;
            System.setProperty("ixmero.loopback", loopback);
            standIn.stop();
        }
    }

    /** The text of the widget's summary line, once it names the station. */
    private static String summary(View view) {
        // Matching on the station name picks the summary line and passes over the widget's other
        // text views.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("Hohe Warte")) {
            return ((TextView) view).getText().toString();
        }
        // Searches depth-first in child order and returns the first match found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = summary(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
