package eu.ixmero.util;

import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.info.deviceinfo.AdvancedPresetsInfo;

import java.util.Collection;

/**
 * Lookups of preset data by key; the server URL and API key take no key.
 */
public interface CloudPresetSource {
    String getDisplayName(String key);

    String getLabel(String key);

    String getDescription(String key);

    Long getLongValue(String key);

    String getUnit(String key);

    /**
     * Returns Long, like getLongValue.
     */
    Long getIntValue(String key);

    CloudType getCloudType(String key);

    String getServerUrl();

    String getApiKey();

    Collection<AdvancedPresetsInfo.AdvancedPresetInfo> getAdvancedPresets(String key, String value);
}
