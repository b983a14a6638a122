/*
 * Parses inline config JSON with ConfigLoader into an AppConfig, installs it as
 * GlobalContext.themeStore, and lets HouseBuilder build GlobalContext.sessionManager. It then
 * looks up groups, devices and widgets in the result. Another test starts a Modbus controller that
 * has no register table and checks that its special devices point back at it. A third checks that
 * a too-new config version is refused with no topology read. Shared static state is cleared after
 * each test.
 */
package eu.ixmero.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.HouseBuilder;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BinaryDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.widget.ClockWidget;
import eu.ixmero.widget.PlaceholderWidget;

import org.junit.After;
import org.junit.Test;

/** A config JSON becomes an AppConfig and then the session's house. */
public class ConfigSessionTest {

    /**
     * A version 2 config with one room holding an analog and a binary device, and no widgets or
     * controllers. Its single quotes are replaced by double quotes before parsing.
     */
    private static final String CONFIG = "{'version':2,"
            + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms','children':["
            + "  {'class':'DeviceGroupInfo','uid':'living','name':'Living room','children':["
            + "    {'class':'AnalogDeviceInfo','uid':'temp','name':'Temperature','minValue':5,'maxValue':30},"
            + "    {'class':'BinaryDeviceInfo','uid':'pump','name':'Pump'}]}]}}";

    @After
    public void tearDown() {
        TestSessions.clear();
    }

    @Test
    public void configBecomesSessionWithGroupsDevicesWidgetsAndSystemGroup() {
        // Clearing the registry and the session first means the house is built from this config
        // alone, not from state another test left in these statics.
        ControllerRegistry.clear();
        GlobalContext.sessionManager = null;
        AppConfig config = (AppConfig) new ConfigLoader().fromString(CONFIG.replace('\'', '"'));
        assertTrue(config.isFullyCompatible());
        GlobalContext.themeStore = config;

        HouseBuilder.build(config);
        DeviceGroup session = GlobalContext.sessionManager;
        assertNotNull(session);

        // Besides the config's own groups, the built session holds a "system" group and a "back"
        // device that the config never names.
        assertNotNull(session.findSubGroupByUid("system"));
        assertNotNull(session.findDeviceByUid("back"));
        assertEquals("Living room", session.findSubGroupOf("temp").getName());
        assertTrue(session.findOutputByUid("temp") instanceof AnalogDeviceValue);
        assertTrue(session.findOutputByUid("pump") instanceof BinaryDevice);
        assertTrue(session.getAllDeviceNames().contains("pump"));

        // a version 2 config without widgets gets the default info page
        boolean clock = false, placeholder = false;
        // Iterating the session visits its devices; each |= keeps a flag true once any device has
        // matched.
        for (Object device : session) {
            clock |= device instanceof ClockWidget;
            placeholder |= device instanceof PlaceholderWidget;
        }
        assertTrue(clock && placeholder);
        // Checked again after the build, so building the house must leave the config's
        // compatibility status unchanged.
        assertTrue(config.isFullyCompatible());
    }

    @Test
    public void modbusControllerWithoutItsTableGetsSpecialDevicesBoundToIt() {
        TestSessions.startControllers("{'version':2,'topology':{'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms'},"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'controllers','name':'Controllers','children':["
                + "  {'class':'ClimatixModbusControllerInfo','uid':'heat','name':'Heat pump'}]}}", TestSessions.noStorage());
        Controller heat = ControllerRegistry.getController("heat");
        // assertSame requires the MAC special device to hold the very controller instance in the
        // registry, not an equal copy.
        assertSame(heat, heat.specialDevices.macDevice.getController());
    }

    @Test
    public void newerConfigVersionIsRefused() {
        // Version 6 is above any version these tests use. The result carries VERSION_TOO_HIGH, has
        // no topology, and must not also report OK.
        AppConfig config = (AppConfig) new ConfigLoader().fromString("{\"version\":6}");
        assertTrue(config.hasStatus(AppConfig.ConfigStatus.VERSION_TOO_HIGH));
        assertNull(config.topology);
        assertFalse(config.hasStatus(AppConfig.ConfigStatus.OK));
    }
}
