package eu.ixmero.app.android.activities;

import static org.junit.Assert.assertTrue;

import eu.ixmero.app.android.managers.WeatherRefresher;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.generic.Mapper;
import eu.ixmero.standin.StandIn;
import eu.ixmero.weather.response.WeatherStatusResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weather of the config's location is fetched from the stand-in cloud
 * with the config's token, handed to every callback, and fetched anew when the dashboard resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {

    private static void write(File file, String station) throws Exception {
        Files.write(file.toPath(), ("{\"current\":{\"name\":\"" + station + "\"},\"forecast\":{}}").getBytes(StandardCharsets.UTF_8));
    }

    private static void await(List<String> seen, String station) throws InterruptedException {
        for (int i = 0; i < 200 && !seen.contains(station); i++) {
            Thread.sleep(50);
        }
        assertTrue(seen.toString(), seen.contains(station));
    }

    @Test
    public void weatherIsFetchedAndRefreshedOnResume() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        File weather = new File(folder, "weather/Vienna.json");
        weather.getParentFile().mkdirs();
        write(weather, "Hohe Warte");
        StandIn standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        String loopback = System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        List<String> seen = new CopyOnWriteArrayList<>();
        Mapper<Void, Object> callback = value -> {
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

            write(weather, "Innere Stadt");
            WeatherRefresher.resume();
            await(seen, "Innere Stadt");
        } finally {
            WeatherRefresher.removeCallback(callback);
            ConfigUtils.clearSelectedConfigId();
            GlobalContext.token = null;
            GlobalContext.location = null;
            System.setProperty("ixmero.loopback", loopback);
            standIn.stop();
        }
    }
}
