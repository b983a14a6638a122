/*
 * Adapts a DeviceGroup to Refreshable: each refresh() call runs DeviceGroup.refreshAll on the
 * group captured by create.
 */
package eu.ixmero.device;

final class DeviceRefresher implements Refreshable {
    private final DeviceGroup device;

    private DeviceRefresher(final DeviceGroup device) {
        this.device = device;
    }

    public static Refreshable create(final DeviceGroup device) {
        return new DeviceRefresher(device);
    }

    @Override
    public final void refresh() {
        DeviceGroup.refreshAll(device);
    }

}
