package eu.ixmero.util;

import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.info.deviceinfo.AdvancedPresetsInfo;

import java.util.Collection;

/**
 * Stored connection settings by controller uid; the IC cloud user name and password take no key.
 */
public interface CloudPresetSource {
    String getIcCloudSiteId(String key);

    String getPassword(String key);

    String getHost(String key);

    Long getPort(String key);

    String getCloudApId(String key);

    /**
     * Returns Long, like getPort.
     */
    Long getCloudPort(String key);

    CloudType getCloudType(String key);

    String getIcCloudUsername();

    String getIcCloudPassword();

    Collection<AdvancedPresetsInfo.AdvancedPresetInfo> getAdvancedPresets(String key, String value);
}
