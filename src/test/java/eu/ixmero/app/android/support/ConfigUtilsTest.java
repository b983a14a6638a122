/*
 * Checks the config store round trip under Robolectric. A CloudConfig is stored under its raw id,
 * listed and labelled, then selected and activated into GlobalContext. It then gets a
 * per-controller host that createBackup copies, and is finally removed. Each test starts from a
 * fresh store and ends by clearing the global context ConfigUtils set, so an active config from
 * one test cannot carry into the next.
 */
package eu.ixmero.app.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import eu.ixmero.cloudaccess.api2.CloudConfig;
import eu.ixmero.cloudaccess.api2.ConfigBackup;
import eu.ixmero.context.GlobalContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The config store as the launcher uses it: a downloaded config is stored, listed, activated, given
 * a label and per-controller settings (which its backup carries), and removed with all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {
    @Before
    public void freshStore() throws Exception {
        TestSessions.freshConfigStore();
    }

    @After
    public void tearDown() {
        ConfigUtils.clearGlobalContext();
    }

    @Test
    public void storedConfigIsReadBackWithItsSettingsAndRemoved() {
        ConfigUtils.initialize(RuntimeEnvironment.getApplication());
        CloudConfig cloudConfig = new CloudConfig();
        cloudConfig.id = "C-0000-0000-0042";
        cloudConfig.data = ("{'version':5,'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':["
                + "{'class':'ClimatixJSONControllerInfo','uid':'plc','name':'PLC','host':'127.0.0.1'}]}}").replace('\'', '"');
        cloudConfig.modified = 1234L;
        // The store is keyed by the raw form of the id, while selectConfigId below takes the cloud
        // form; both name the same config.
        String rawId = eu.ixmero.util.DeviceIds.toRawId(cloudConfig.id);

        ConfigUtils.storeConfig(cloudConfig);
        ConfigUtils.addConfigId(rawId);
        ConfigUtils.setConfigDescription(rawId, "Home");
        assertTrue(ConfigUtils.getSortedConfigIds().contains(rawId));
        assertEquals("Home", ConfigUtils.getConfigDescription(rawId));

        assertTrue(ConfigUtils.selectConfigId(cloudConfig.id));
        // activateConfig loads the stored data into GlobalContext. The uid "plc" from the JSON
        // becomes findable in themeStore, and lastSyncTime takes the config's modified value,
        // 1234.
        assertTrue(ConfigUtils.activateConfig(rawId));
        assertNotNull(GlobalContext.themeStore.controllers.findChildById("plc"));
        assertEquals(Long.valueOf(1234L), GlobalContext.lastSyncTime);

        // a controller's own host until the user sets another, which the backup carries
        assertEquals("127.0.0.1", ConfigUtils.getHost("plc"));
        assertTrue(ConfigUtils.setHost("localhost", "plc"));
        assertEquals("localhost", ConfigUtils.getHost("plc"));
        // createBackup must pick up the host set just above, not the one in the JSON, together
        // with the label given by setConfigDescription.
        ConfigBackup backup = ConfigUtils.createBackup(rawId);
        assertEquals("localhost", backup.hosts.get("plc"));
        assertEquals("Home", backup.label);

        ConfigUtils.removeConfig(rawId);
        assertFalse(ConfigUtils.hasConfigId(rawId));
        assertNull(ConfigUtils.loadConfig(rawId));
        assertNull(ConfigUtils.getConfigDescription(rawId));
        // Scanning every preference key for the raw id checks that removeConfig leaves no
        // per-config entry behind, not only the entries asserted above.
        for (String key : ConfigUtils.prefs.getAll().keySet()) {
            assertFalse(key, key.contains(rawId));
        }
    }
}
