package eu.ixmero.app.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.ixmero.cloudaccess.api2.CloudConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The config store keeps a downloaded config with its label and gives both back until the config
 * is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {
    @Test
    public void storedConfigIsReadBackAndRemoved() {
        ConfigUtils.initialize(RuntimeEnvironment.getApplication());
        CloudConfig cloudConfig = new CloudConfig();
        cloudConfig.id = "C-0000-0000-0042";
        cloudConfig.data = "{\"version\":5}";
        cloudConfig.modified = 1234L;
        String rawId = eu.ixmero.util.DeviceIds.toRawId(cloudConfig.id);

        ConfigUtils.storeConfig(cloudConfig);
        ConfigUtils.addConfigId(rawId);
        ConfigUtils.setConfigDescription(rawId, "Home");

        assertTrue(ConfigUtils.getSortedConfigIds().contains(rawId));
        assertNotNull(ConfigUtils.loadConfig(cloudConfig.id));
        assertEquals("Home", ConfigUtils.getConfigDescription(rawId));

        ConfigUtils.removeConfig(rawId);
        assertFalse(ConfigUtils.hasConfigId(rawId));
        assertNull(ConfigUtils.loadConfig(rawId));
        assertNull(ConfigUtils.getConfigDescription(rawId));
    }
}
