/*
 * Runs one alarm round trip against a StandIn controller started on a temporary folder. The test
 * builds the GlobalContext a running config would have, creates one controller from JSON and marks
 * it authenticated. It then writes values over an alarm limit and polls the controller's alarm
 * manager device until the alarms appear and, after a reset, disappear. Every GlobalContext field
 * set here is cleared in the finally block, and the loopback system property is put back.
 */
package eu.ixmero.alarm;

import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.member.action.WriteAction;
import eu.ixmero.binding.BindingInfo;
import eu.ixmero.standin.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * The controller's alarm list is collected from the stand-in controller (an
 * alarm class outside 0-15 included) and reset.
 */
public class AlarmListTest {

    /**
     * Unlike TestSessions.await, this calls refresh on every pass so the device reads the list
     * again. It polls every 200 ms for up to 20 s and puts the current list in the failure
     * message.
     */
    private static void await(AlarmManagerDevice alarms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            alarms.refresh(true, false);
            Thread.sleep(200);
        }
        assertTrue(String.valueOf(alarms.getAlarms()), condition.getAsBoolean());
    }

    @Test
    public void theAlarmListIsCollectedAndReset() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        // Controller data: user ADMIN with password secret, objects 8704/1/321 and 8704/2/321 at
        // 21.5, and two alarms with high limit 40. The first alarm has class 20 and a text; the
        // second has no class and an empty text.
        Files.write(new File(folder, "controller.json").toPath(), ("{\"users\":{\"ADMIN\":\"secret\"},"
                + "\"objects\":{\"8704/1/321\":{\"value\":\"21.5\",\"rep\":1,\"name\":\"Supply\"},"
                + "\"8704/2/321\":{\"value\":\"21.5\",\"rep\":1,\"name\":\"Return\"},"
                + "\"37/1/1\":{\"value\":\"0\",\"rep\":3},\"37/2/1\":{\"value\":\"0\",\"rep\":3}},"
                + "\"alarms\":[{\"object\":\"8704/1/321\",\"high\":40,\"class\":20,\"text\":\"Too hot\"},"
                + "{\"object\":\"8704/2/321\",\"high\":40,\"text\":\"\"}]}").getBytes(StandardCharsets.UTF_8));
        StandIn standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        // setProperty returns the previous value, which the finally block writes back.
        String loopback = System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        try {
            GlobalContext.localMode = false;
            GlobalContext.storage = TestSessions.standInStorage(standIn);
            GlobalContext.themeStore = new AppConfig();
            GlobalContext.themeStore.initialize();
            GlobalContext.sessionManager = new DeviceGroup(new DeviceGroupInfo("house"));
            // nobody logged in, as a config starts
            GlobalContext.roles = new HashSet<>(Collections.singleton(null));
            ClimatixJSONControllerInfo info = GlobalContext.gson.fromJson("{\"name\":\"PLC\",\"username\":\"ADMIN\","
                    + "\"firmwareVersion\":11,\"allowAlarmsReset\":true}", ClimatixJSONControllerInfo.class);
            info.initialize();
            DeviceGroupInfo controllers = new DeviceGroupInfo("controllers");
            controllers.addChild(info);
            ControllerRegistry.createControllers(controllers);
            Controller controller = ControllerRegistry.getController(info.getUid());
            // what the poller does once the licence check has passed
            controller.setAuthentication(Controller.AuthState.AUTHENTICATED);
            AlarmManagerDevice alarms = controller.specialDevices.alarmManagerDevice;
            alarms.resolveLinks(GlobalContext.sessionManager);

            // the value goes over the alarm's high limit; the alarm's class 20 is not one of the
            // configured classes 0-15
            WriteAction write = new WriteAction(new BindingInfo("value", false).setObjectType(8704).setObjectId(1).setMemberId(321).getGenericJsonId(), "45");
            controller.execute(write);
            write.getResult();
            await(alarms, () -> alarms.getAlarms().stream().anyMatch(a -> a.toString().startsWith("Active - class:20")));

            // The reset is only applied once the device reports itself writable.
            await(alarms, alarms::isWritable);
            alarms.applyReset();
            await(alarms, () -> alarms.getAlarms().isEmpty());

            // the next alarm has no text, in the controller or configured: its message is empty
            write = new WriteAction(new BindingInfo("value", false).setObjectType(8704).setObjectId(2).setMemberId(321).getGenericJsonId(), "45");
            controller.execute(write);
            write.getResult();
            // The second alarm gives no class, so it reports class 0.
            await(alarms, () -> alarms.getAlarms().stream().anyMatch(a -> a.toString().startsWith("Active - class:0") && a.message.isEmpty()));
        } finally {
            // Runs even when an assertion fails, so the next test starts without this test's
            // controller, context or property.
            TestSessions.clear();
            System.setProperty("ixmero.loopback", loopback);
            standIn.stop();
        }
    }
}
