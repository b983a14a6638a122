/*
 * Starts a StandIn controller from a temporary folder whose controller.json gives its MAC and an
 * ADMIN user, points the ixmero.loopback property at its cloud port and builds one controller and
 * its poller in GlobalContext. The paired MAC in GlobalContext.properties first differs from the
 * controller's, so the poller must stop at LICENSING_PROBLEM with the controller unauthenticated.
 * Once the MACs match, the poller must reach OK and authenticate, and the connection monitor must
 * report 100 percent. The finally block stops the pollers, resets the run mode and shared context
 * and restores the property whether or not the test passed.
 */
package eu.ixmero.poller;

import static org.junit.Assert.assertEquals;

import eu.ixmero.TestSessions;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.ft12.ConnectionMonitor;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.standin.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A controller's poller reads its MAC from the stand-in controller and lets regular polling
 * through only for a paired MAC (the licence check stays in force), and the connection monitor
 * reports the share of connected controllers to its listeners.
 */
public class PollingTest {

    /**
     * Every wait in this test passes the same fixed timing arguments to TestSessions.await.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        TestSessions.await(20000, 50, condition);
    }

    @Test
    public void thePollerAuthenticatesAPairedMacAndTheMonitorReportsTheConnection() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        Files.write(new File(folder, "controller.json").toPath(),
                "{\"mac\":\"02-00-00-00-00-17\",\"users\":{\"ADMIN\":\"secret\"}}".getBytes(StandardCharsets.UTF_8));
        StandIn standIn = new StandIn(folder);
        // The ports are passed as zeros; the cloud port actually used is read back through
        // cloudPort().
        standIn.start(0, 0, 0, 0);
        // setProperty returns the previous value, which is kept so the finally block can put it
        // back.
        String loopback = System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        try {
            GlobalContext.localMode = false;
            GlobalContext.runMode = eu.ixmero.ft12.PollingSpeed.FAST;
            GlobalContext.storage = TestSessions.standInStorage(standIn);
            GlobalContext.themeStore = new AppConfig();
            GlobalContext.themeStore.initialize();
            GlobalContext.sessionManager = new DeviceGroup(new DeviceGroupInfo("house"));
            // a cloud-activated config whose paired controller has another MAC
            GlobalContext.token = UUID.randomUUID().toString();
            ClimatixJSONControllerInfo info = GlobalContext.gson.fromJson(
                    "{\"name\":\"PLC\",\"username\":\"ADMIN\",\"firmwareVersion\":11}", ClimatixJSONControllerInfo.class);
            info.initialize();
            // Maps the controller's uid to its paired MAC; the one ending in 99 differs from the
            // one ending in 17 that the controller reports.
            GlobalContext.properties = Collections.singletonMap(info.getUid(), "02-00-00-00-00-99");
            DeviceGroupInfo controllers = new DeviceGroupInfo("controllers");
            controllers.addChild(info);
            ControllerRegistry.createControllers(controllers);
            Controller controller = ControllerRegistry.getController(info.getUid());

            BlockingQueue<Integer> reported = new LinkedBlockingQueue<>();
            // Registered before the poller starts, so the percentage reported on connecting is
            // queued.
            ConnectionMonitor.addChangeListener((quality, percentage) -> reported.add(percentage));
            PollerDatabase.build();
            Poller poller = PollerDatabase.findPoller(info.getUid());
            poller.start();

            await(() -> poller.getStatus2() == Poller.PollerStatus.LICENSING_PROBLEM);
            assertEquals(Controller.AuthState.NOT_AUTHENTICATED, controller.getAuthentication());

            // once the controller's MAC is the paired one, polling and the connection come up
            GlobalContext.properties = Collections.singletonMap(info.getUid(), "02-00-00-00-00-17");
            // the auth check reports the status first, then authenticates the controller
            await(() -> poller.getStatus2() == Poller.PollerStatus.OK
                    && controller.getAuthentication() == Controller.AuthState.AUTHENTICATED);
            // Takes reports in order until 100 appears; 20 seconds with no report yields null,
            // which ends the loop and fails the assertion below.
            Integer percentage;
            do {
                percentage = reported.poll(20, TimeUnit.SECONDS);
            } while (percentage != null && percentage != 100);
            assertEquals(Integer.valueOf(100), percentage);
            assertEquals(ConnectionMonitor.ConnectionQuality.HIGHEST, ConnectionMonitor.currentQuality);
        } finally {
            // Pollers are stopped before the registry and context are cleared and before the
            // StandIn server goes down.
            PollerDatabase.stopAll();
            PollerDatabase.clear();
            GlobalContext.runMode = eu.ixmero.ft12.PollingSpeed.NORMAL;
            TestSessions.clear();
            System.setProperty("ixmero.loopback", loopback);
            standIn.stop();
        }
    }
}
