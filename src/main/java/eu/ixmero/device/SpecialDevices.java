/*
 * Builds the fixed set of system devices for one controller from a SpecialDeviceInfoDatabase, all
 * inside the constructor. Each device is created and given activate(false), and most are added to
 * deviceRegistry, a DeviceGroup built from the database's own group. Optional devices (signature,
 * app and config version, alarm, alarm history, trends manager) are created only when their info
 * or a global mode allows, so those fields may stay null. The six date/time part devices are not
 * registered; the DateTimeControl built here receives this object and works on them through its
 * public fields. iterator() hands out a fixed list of nine fields, nulls included.
 */
package eu.ixmero.device;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.advanced.DateTimeControl;
import eu.ixmero.device.advanced.StringGroup;
import eu.ixmero.alarm.AlarmManagerDevice;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.BinaryDevice;
import eu.ixmero.info.SpecialDeviceInfoDatabase;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.info.widgetinfo.TrendsWidgetInfo;
import eu.ixmero.trends.TrendsDevice;
import eu.ixmero.value.StringValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public final class SpecialDevices implements Iterable<BaseDevice<?>> {

    /**
     * Package-private group that every addDevice call below fills. The date/time parts, timeValid,
     * applicationSave, both count devices and the alarm history manager are created but never
     * added to it.
     */
    DeviceGroup deviceRegistry;

    public eu.ixmero.device2.StringValue jsonPassDevice;
    private eu.ixmero.device2.StringValue webPassDevice;
    private eu.ixmero.device2.StringValue adminPassDevice;

    /**
     * Not null.
     */
    public eu.ixmero.device2.StringValue macDevice;


    /**
     * May be null.
     */
    public StringGroup signatureDevice;
    /**
     * Set only when GlobalContext.isLocal() holds, the info exists and its write binding is bound;
     * otherwise null.
     */
    private eu.ixmero.device2.StringValue appVersionDevice;
    private eu.ixmero.device2.StringValue configVersionDevice;

    public AnalogDeviceValue serialNumberDevice;
    public eu.ixmero.device2.StringValue bspVersionDevice;
    public eu.ixmero.device2.StringValue guidAppDevice;
    public eu.ixmero.device2.StringValue guidObhDevice;

    public AnalogDeviceValue dateTimeHourDevice;
    public AnalogDeviceValue dateTimeMinuteDevice;
    public AnalogDeviceValue dateTimeSecondDevice;
    public AnalogDeviceValue dateTimeYearDevice;
    public AnalogDeviceValue dateTimeMonthDevice;
    public AnalogDeviceValue dateTimeDayDevice;
    public BinaryDevice timeValidDevice;
    public BinaryDevice applicationSaveDevice;
    public DateTimeControl dateTimeReadDevice;

    /**
     * The count devices are not registered; each is handed to its AlarmManagerDevice instead, and
     * each stays null when its condition below fails.
     */
    private AnalogDeviceValue alarmCountDevice;
    public AlarmManagerDevice alarmManagerDevice;
    private AnalogDeviceValue alarmHistoryCountDevice;
    public AlarmManagerDevice alarmHistoryManagerDevice;

    /**
     * Null when GlobalContext.localMode is true, or when no trends widget on any screen carries
     * this controller's id.
     */
    public TrendsDevice trendsManager;

    public SpecialDevices(SpecialDeviceInfoDatabase database) {

        deviceRegistry = new DeviceGroup(database.getDeviceGroup());

        jsonPassDevice = (eu.ixmero.device2.StringValue) DeviceFactory.create(database.jsonPass);
        jsonPassDevice.activate(false);
        jsonPassDevice.setForceRefresh(true);
        deviceRegistry.addDevice(jsonPassDevice);

        webPassDevice = (eu.ixmero.device2.StringValue) DeviceFactory.create(database.webPass);
        webPassDevice.activate(false);
        deviceRegistry.addDevice(webPassDevice);

        adminPassDevice = (eu.ixmero.device2.StringValue) DeviceFactory.create(database.adminPass);
        adminPassDevice.activate(false);
        deviceRegistry.addDevice(adminPassDevice);

        macDevice = (eu.ixmero.device2.StringValue) DeviceFactory.create(database.mac);
        macDevice.setForceRefresh(true);
        macDevice.activate(false);
        macDevice.enableVerbose(true);
        deviceRegistry.addDevice(macDevice);

        // The signature is optional. It is skipped when the info is missing or isValid() is false,
        // which leaves signatureDevice null, and iterator() then returns it as a null element.
        if (database.signatureDeviceInfo != null && database.signatureDeviceInfo.isValid()) {
            signatureDevice = (StringGroup) DeviceFactory.create(database.signatureDeviceInfo);
            signatureDevice.enableVerbose(true);
            signatureDevice.activate(false);
            deviceRegistry.addDevice(signatureDevice);
        }

        if (GlobalContext.isLocal()) {

            if (database.appVersionDeviceInfo != null) {

                if (database.appVersionDeviceInfo.writeBinding.isBound()) {

                    appVersionDevice = new eu.ixmero.device2.StringValue(database.appVersionDeviceInfo);
                    appVersionDevice.activate(false);

                    // On each CHANGE, a known value that differs from the literal "2.23.6" is
                    // overwritten with it. An unknown value is left alone, and once the values are
                    // equal no further write happens from this listener.
                    appVersionDevice.addListener(true, ChangeEvent.CHANGE, () -> {
                        StringValue value = appVersionDevice.getStringValue();

                        if (value.isKnown() && !org.apache.commons.lang3.ObjectUtils.equals(value.getValue(), "2.23.6")) {
                            appVersionDevice.setValue("2.23.6");
                        }
                    });
                    deviceRegistry.addDevice(appVersionDevice);
                }
            }

            if (database.configVersionDeviceInfo != null) {

                if (database.configVersionDeviceInfo.writeBinding.isBound()) {

                    configVersionDevice = new eu.ixmero.device2.StringValue(database.configVersionDeviceInfo);
                    configVersionDevice.activate(false);

                    // The expected value is the theme store's configVersion when it is non-empty,
                    // else the empty string. A known value that differs is overwritten: with
                    // stored "A" and theme "B" it calls setValue("B"), while an unknown value is
                    // never written.
                    configVersionDevice.addListener(true, ChangeEvent.CHANGE, () -> {
                        String configVersion;
                        if (GlobalContext.themeStore.configVersion != null && !GlobalContext.themeStore.configVersion.isEmpty()) {
                            configVersion = GlobalContext.themeStore.configVersion;
                        } else {
                            String.valueOf(GlobalContext.lastSyncTime);
                            configVersion = "";
                        }

                        StringValue value = configVersionDevice.getStringValue();

                        if (value.isKnown() && !org.apache.commons.lang3.ObjectUtils.equals(value.getValue(), configVersion)) {
                            configVersionDevice.setValue(configVersion);
                        }
                    });
                    deviceRegistry.addDevice(configVersionDevice);
                }
            }
        }

        serialNumberDevice = (AnalogDeviceValue) DeviceFactory.create(database.serialNumber);
        serialNumberDevice.activate(false);
        deviceRegistry.addDevice(serialNumberDevice);

        bspVersionDevice = (eu.ixmero.device2.StringValue) DeviceFactory.create(database.bspVersion);
        bspVersionDevice.activate(false);
        deviceRegistry.addDevice(bspVersionDevice);

        guidAppDevice = (eu.ixmero.device2.StringValue) DeviceFactory.create(database.guidApp);
        guidAppDevice.activate(false);
        deviceRegistry.addDevice(guidAppDevice);

        guidObhDevice = (eu.ixmero.device2.StringValue) DeviceFactory.create(database.guidObh);
        guidObhDevice.activate(false);
        deviceRegistry.addDevice(guidObhDevice);

        // The six part devices get no registry entry; DateTimeControl refreshes, writes and checks
        // their visibility through these public fields.
        dateTimeHourDevice = (AnalogDeviceValue) DeviceFactory.create(database.dateTimeHour);
        dateTimeHourDevice.activate(false);

        dateTimeMinuteDevice = (AnalogDeviceValue) DeviceFactory.create(database.dateTimeMinute);
        dateTimeMinuteDevice.activate(false);

        dateTimeSecondDevice = (AnalogDeviceValue) DeviceFactory.create(database.dateTimeSecond);
        dateTimeSecondDevice.activate(false);

        dateTimeYearDevice = (AnalogDeviceValue) DeviceFactory.create(database.dateTimeYear);
        dateTimeYearDevice.activate(false);

        dateTimeMonthDevice = (AnalogDeviceValue) DeviceFactory.create(database.dateTimeMonth);
        dateTimeMonthDevice.activate(false);

        dateTimeDayDevice = (AnalogDeviceValue) DeviceFactory.create(database.dateTimeDay);
        dateTimeDayDevice.activate(false);

        // Anonymous subclass that lets refresh through at most once per 60000 ms. The first call
        // passes because lastRefresh starts at 0; a call 30 s later is dropped, and one 61 s after
        // the last passing call goes through and resets the timer.
        timeValidDevice = new BinaryDevice(database.timeValid) {

            private long lastRefresh = 0;

            @Override
            public final void refresh(boolean force, boolean refreshController) {
                if (System.currentTimeMillis() - lastRefresh > 60000L) {
                    lastRefresh = System.currentTimeMillis();
                    super.refresh(force, refreshController);
                }
            }

        };
        timeValidDevice.activate(false);

        applicationSaveDevice = new BinaryDevice(database.applicationSave);
        applicationSaveDevice.setForceRefresh(true);
        applicationSaveDevice.activate(false);

        // Receives this object, which its refresh, setDateTime and evaluateVisibility use to reach
        // the six part fields assigned above.
        dateTimeReadDevice = new DateTimeControl(database.dateTimeRead, this);
        dateTimeReadDevice.activate(false);
        deviceRegistry.addDevice(dateTimeReadDevice);

        // Presence of alarmManager info decides both devices. The count device is built first
        // because the manager's constructor takes it.
        if (database.alarmManager != null) {
            alarmCountDevice = new AnalogDeviceValue(database.alarmCount);
            alarmCountDevice.activate(false);
            alarmManagerDevice = new AlarmManagerDevice(database.alarmManager, alarmCountDevice);
            alarmManagerDevice.activate(false);
            deviceRegistry.addDevice(alarmManagerDevice);
        }

        // The history pair depends on alarmHistoryCount instead. Its manager is neither registered
        // nor returned by iterator().
        if (database.alarmHistoryCount != null) {
            alarmHistoryCountDevice = new AnalogDeviceValue(database.alarmHistoryCount);
            alarmHistoryCountDevice.activate(false);
            alarmHistoryManagerDevice = new AlarmManagerDevice(database.alarmHistoryManager, alarmHistoryCountDevice);
            alarmHistoryManagerDevice.activate(false);
        }

        // A trends manager is built only if at least one TrendsWidgetInfo has the same
        // controllerId as the MAC device's string device. ObjectUtils.equals also counts two null
        // ids as a match.
        if (!GlobalContext.localMode) {
            Collection<TrendsWidgetInfo> collect = CollectionUtils.select(GlobalContext.themeStore.allScreens.findAllOfType(TrendsWidgetInfo.class), trendsWidgetInfo -> {
                return org.apache.commons.lang3.ObjectUtils.equals(trendsWidgetInfo.controllerId, macDevice.getStringDevice().getControllerId());
            });
            if (!collect.isEmpty()) {
                // The manager's info is synthesized from the controller id: id C1 yields the name
                // "TrendsManager for C1" and the uid "C1-TrendsManager".
                DeviceInfo managerInfo = new StringDeviceInfo("TrendsManager for " + macDevice.getStringDevice().getControllerId());
                managerInfo.setControllerId(macDevice.getStringDevice().getControllerId());
                managerInfo.setUid(macDevice.getStringDevice().getControllerId() + "-TrendsManager");

                trendsManager = new TrendsDevice(managerInfo);
                trendsManager.activate(false);
                deviceRegistry.addDevice(trendsManager);
            }
        }
    }

    /**
     * Builds a new fixed-size list on every call, so callers must skip null elements for the
     * optional devices. The password, version, date/time part, timeValid, applicationSave and
     * alarm history devices are not included.
     */
    @Override
    public final Iterator<BaseDevice<?>> iterator() {
        List<BaseDevice<?>> list = Arrays.asList(
                macDevice,
                signatureDevice,
                serialNumberDevice,
                bspVersionDevice,
                guidAppDevice,
                guidObhDevice,
                dateTimeReadDevice,
                alarmManagerDevice,
                trendsManager
        );
        return list.iterator();
    }
}
