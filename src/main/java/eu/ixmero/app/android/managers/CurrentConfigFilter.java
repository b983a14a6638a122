/*
 * Predicate that accepts a plant info only when its configID equals the cloud form of the
 * currently selected config id, shared through one stateless instance.
 */
package eu.ixmero.app.android.managers;

import eu.ixmero.cloudaccess.ochsner.OtsStatus;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.DeviceIds;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

/**
 * Matches the plant info of the currently selected config.
 */
final class CurrentConfigFilter implements Predicate<OtsStatus.PlantInfo> {

    private static final CurrentConfigFilter INSTANCE = new CurrentConfigFilter();

    private CurrentConfigFilter() {
        // singleton
    }

    public static Predicate<OtsStatus.PlantInfo> getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean evaluate(OtsStatus.PlantInfo info) {
        // Compares with the cloud form of the id, and StringUtils.equals also matches when both
        // sides are null.
        return StringUtils.equals(
                DeviceIds.toCloudId(GlobalContext.configId),
                info.configID);
    }
}
