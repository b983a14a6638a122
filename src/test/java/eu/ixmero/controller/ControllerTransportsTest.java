/*
 * Runs one StandIn server for the whole class, started from a temp folder holding a controller
 * file (one object plus its trend) and an IC cloud file (one user and site). The ixmero.loopback
 * property points the app's network layer at that server. GlobalContext.storage is replaced by a
 * CloudPresetSource that gives every controller the server's host and controller port, and the
 * cloudType field decides which cloud it reports. Each test builds a ControllerRouter from
 * controller JSON, marks it authenticated and runs actions on it; the tests use firmware 11 for
 * jsongen and 10 for JSON.HTML. stopStandIn restores the property and clears the statics the tests
 * set.
 */
package eu.ixmero.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.climatix.ClimatixRegister;
import eu.ixmero.climatix.DataType;
import eu.ixmero.climatix.RegisterType;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.controllerinfo.ClimatixModbusControllerInfo;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.ft12.Controller;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.info.controllerinfo.ConnectionType;
import eu.ixmero.info.deviceinfo.AdvancedPresetsInfo;
import eu.ixmero.member.action.ReadAction;
import eu.ixmero.member.action.ReadTrendAction;
import eu.ixmero.member.action.WriteAction;
import eu.ixmero.standin.StandIn;
import eu.ixmero.util.CloudPresetSource;

import com.google.gson.JsonArray;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A controller's values read and written through the app's links (ControllerRouter and what
 * it builds) against the stand-in server of stubs/: JSON.HTML and jsongen.html on the direct link,
 * trends, the Siemens IC cloud and the remote hub.
 */
public class ControllerTransportsTest {
    /**
     * Shared by every test; started once in startStandIn and stopped in stopStandIn.
     */
    private static StandIn standIn;
    /**
     * The ixmero.loopback value from before this class ran, put back in stopStandIn.
     */
    private static String loopback;
    /**
     * Read by the storage's getCloudType on each call, so a test switches cloud type by assigning
     * this before building a router.
     */
    private static CloudType cloudType = CloudType.IXMERO;
    /** The stand-in's object 3/1/85 (analog value 1, present value), as each API names it. */
    private static final BindingInfo VALUE = new BindingInfo("value", false).setObjectType(3).setObjectId(1).setMemberId(85);

    @BeforeClass
    public static void startStandIn() throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        write(new File(folder, "controller.json"), "{\"pin\":\"1234\",\"users\":{\"ADMIN\":\"secret\"},"
                + "\"objects\":{\"3/1/85\":{\"value\":\"21.5\",\"rep\":1,\"low\":\"0\",\"high\":\"50\"}},\"trends\":[\"3/1/85\"]}");
        write(new File(folder, "ic.json"), "{\"users\":{\"ic-user\":{\"password\":\"ic-pass\","
                + "\"sites\":[{\"Type\":\"Climatix\",\"Name\":\"Plant\",\"SerialNr\":\"1\",\"SiteId\":\"S1\"}]}}}");
        standIn = new StandIn(folder);
        // No fixed ports are given here; the tests read the ports back through cloudPort,
        // controllerPort and serialPort.
        standIn.start(0, 0, 0, 0);
        // every host the app names goes to the stand-in's cloud port
        loopback = System.getProperty("ixmero.loopback");
        System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        // Network paths are taken while localMode is false; only the serial test sets it true, and
        // it resets the flag in a finally block.
        GlobalContext.localMode = false;
        GlobalContext.configId = "C-AB12-CD34-EF56";
        GlobalContext.storage = new CloudPresetSource() {
            public String getIcCloudSiteId(String key) { return null; }
            public String getPassword(String key) { return "secret"; }
            public String getHost(String key) { return "127.0.0.1"; }
            public Long getPort(String key) { return (long) standIn.controllerPort(); }
            public String getCloudApId(String key) { return "H-AB12-CD34-EF56"; }
            public Long getCloudPort(String key) { return 1L; }
            public CloudType getCloudType(String key) { return cloudType; }
            public String getIcCloudUsername() { return null; }
            public String getIcCloudPassword() { return null; }
            public Collection<AdvancedPresetsInfo.AdvancedPresetInfo> getAdvancedPresets(String key, String value) { return null; }
        };
    }

    @AfterClass
    public static void stopStandIn() {
        System.setProperty("ixmero.loopback", loopback);
        ControllerRegistry.clear();
        GlobalContext.themeStore = null;
        GlobalContext.storage = null;
        GlobalContext.token = null;
        GlobalContext.configId = null;
        standIn.stop();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds controller info with login and IC cloud site fields; only the firmware version
     * differs between calls.
     */
    private static ControllerRouter router(double firmware) {
        ClimatixJSONControllerInfo info = GlobalContext.gson.fromJson("{\"name\":\"PLC\",\"username\":\"ADMIN\",\"pin\":\"1234\","
                + "\"siemensIcCloudUsername\":\"ic-user\",\"siemensIcCloudPassword\":\"ic-pass\",\"siemensIcCloudSiteId\":\"S1\","
                + "\"firmwareVersion\":" + firmware + "}", ClimatixJSONControllerInfo.class);
        ControllerRouter router = new ControllerRouter(info);
        // what the poller does once the licence check has passed
        router.setAuthentication(Controller.AuthState.AUTHENTICATED);
        return router;
    }

    /**
     * Reads the result straight after execute, so the test relies on execute having finished the
     * action before it returns.
     */
    private static ActionResult run(Controller controller, eu.ixmero.member.action.Action action) {
        controller.execute(action);
        return action.getResult();
    }

    @Test
    public void jsongenReadsWritesAndReadsTrendsOnTheDirectLink() {
        ControllerRouter router = router(11);
        String id = VALUE.getGenericJsonId();
        // compareTo rather than equals, so 21.5 matches whatever scale the returned BigDecimal
        // carries.
        assertEquals(0, new BigDecimal("21.5").compareTo((BigDecimal) run(router, new ReadAction(id)).response.value));
        assertFalse(run(router, new WriteAction(id, "22.5")).hasError());
        assertEquals(0, new BigDecimal("22.5").compareTo((BigDecimal) run(router, new ReadAction(id)).response.value));
        // the written value is the trend's latest sample
        String trendId = new BindingInfo("trend", true).setObjectType(45).setObjectId(1).setMemberId(0).getGenericJsonId();
        // The window runs from 0 to a minute past now, so a sample stamped during this test lies
        // inside it.
        ActionResult trend = run(router, new ReadTrendAction(trendId, 0L, System.currentTimeMillis() + 60000));
        JsonArray samples = (JsonArray) trend.response.value;
        assertTrue(samples.toString(), samples.toString().contains("22.5"));
    }

    @Test
    public void jsonHtmlReadsOnTheDirectLink() {
        ControllerRouter router = router(10);
        // The JSON.HTML path uses the data.action ReadAction with getJsonId, and its result is a
        // ClimatixJSON rather than an ActionResult.
        eu.ixmero.data.action.ReadAction read = new eu.ixmero.data.action.ReadAction(VALUE.getJsonId());
        router.execute(read);
        ClimatixJSON reply = read.getResult();
        assertFalse(String.valueOf(reply.getStatus()), reply.hasError());
        assertTrue(reply.rawValue instanceof BigDecimal);
    }

    @Test
    public void theIcCloudAndTheRemoteHubReachTheSameController() {
        // Set before router(11) so storage reports the IC cloud for this router, then set back to
        // IXMERO before the hub router is built.
        cloudType = CloudType.SIEMENS;
        ControllerRouter ic = router(11);
        ic.setConnectionType(ConnectionType.CLOUD);
        ic.setAuthentication(Controller.AuthState.AUTHENTICATED);
        assertFalse(run(ic, new ReadAction(VALUE.getGenericJsonId())).hasError());

        cloudType = CloudType.IXMERO;
        ControllerRouter hub = router(10);
        hub.setConnectionType(ConnectionType.CLOUD);
        hub.setAuthentication(Controller.AuthState.AUTHENTICATED);
        eu.ixmero.data.action.ReadAction read = new eu.ixmero.data.action.ReadAction(VALUE.getJsonId());
        hub.execute(read);
        assertFalse(String.valueOf(read.getResult().getStatus()), read.getResult().hasError());
    }

    @Test
    public void jsongenReadsOverTheFt12SerialLink() {
        // The serial port goes through a system property, which stays set for the rest of the run.
        System.setProperty("standin.serial.port", String.valueOf(standIn.serialPort()));
        // localMode true selects the FT12 serial link; the finally block puts it back so later
        // tests take the network paths.
        GlobalContext.localMode = true;
        try {
            ControllerRouter router = router(11);
            ActionResult read = run(router, new ReadAction(VALUE.getGenericJsonId()));
            assertFalse(String.valueOf(read.error), read.hasError());
            assertTrue(read.response.value instanceof BigDecimal);
        } finally {
            GlobalContext.localMode = false;
        }
    }

    @Test
    public void modbusValuesGoThroughTheCloudAccessPoint() throws Exception {
        // The Modbus path gets a random token and a freshly initialized empty AppConfig as
        // themeStore; stopStandIn clears both.
        GlobalContext.token = UUID.randomUUID().toString();
        GlobalContext.themeStore = new eu.ixmero.bundle.AppConfig();
        GlobalContext.themeStore.initialize();
        ClimatixModbusControllerInfo info = GlobalContext.gson.fromJson("{\"name\":\"Modbus\"}", ClimatixModbusControllerInfo.class);
        DeviceGroupInfo controllers = new DeviceGroupInfo("modbus");
        controllers.addChild(info);
        // The JSON gives the controller no uid, so the registers below use whatever uid info
        // reports once it is registered.
        ControllerRegistry.createControllers(controllers);
        BindingInfo binding = new BindingInfo("float", false).setModbusRegisterType(RegisterType.RW_REGISTERS)
                .setModbusDataType(DataType.IEEE_FLOAT).setModbusRegisterNumber(100);
        ClimatixRegister written = new ClimatixRegister(info.getUid(), binding);
        written.setNumber(-1234.5f);
        // read back register by register from the access point
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, every 150 ms, submitting a read on each register and
        // waiting for it, until the combined number equals the written float. Float.equals
        // compares the exact bits, so a near value does not pass.
        while (!Float.valueOf(-1234.5f).equals(written.getNumber()) && System.currentTimeMillis() < end) {
            written.registers.forEach(r -> r.submitRead().getResult());
            Thread.sleep(150);
        }
        assertEquals(-1234.5f, written.getNumber());

        // a bit written to a coil reads back as 1
        ClimatixRegister coil = new ClimatixRegister(info.getUid(), new BindingInfo("switch", false)
                .setModbusRegisterType(RegisterType.RW_BITS).setModbusDataType(DataType.BIT).setModbusRegisterNumber(7));
        // "true" is written to the coil, and the loop below waits until the register reads back as
        // 1.
        coil.setValue("true");
        end = System.currentTimeMillis() + 10000;
        // Integer.valueOf(1).equals matches only an Integer, so the bit must come back as Integer
        // 1, not as a Long or Float.
        while (!Integer.valueOf(1).equals(coil.getNumber()) && System.currentTimeMillis() < end) {
            coil.registers.forEach(r -> r.submitRead().getResult());
            Thread.sleep(150);
        }
        assertEquals(1, coil.getNumber());
    }
}
