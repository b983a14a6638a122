/*
 * Describes a controller reached over Modbus, with cloud access point settings and a persisted
 * special device database. initialize either rebuilds the database, when it is missing or belongs
 * to another uid, or fills in its controller id and re-initializes each device it holds.
 * getSpecialDeviceInfoDatabase creates the database lazily while it is still missing. Both
 * creation paths log a warning and call notifyChanged, so the new database gets stored.
 */
package eu.ixmero.info.controllerinfo;

import eu.ixmero.info.SpecialDeviceInfoDatabase;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public class ClimatixModbusControllerInfo extends ControllerInfo {
    private static final long serialVersionUID = -8935336799948871060L;

    public String cloudApId;

    public Long cloudPort;

    @Override
    public final ControllerType getControllerType() {
        return ControllerType.CLIMATIX_MODBUS;
    }

    /**
     * After deserialization every device info inside the database needs its own initialize. A
     * missing database, or one built for another uid (the constructor runs this before the
     * deserializer sets the uid), is created, logged as a warning and reported as a change.
     */
    @Override
    public final void initialize() {
        super.initialize();

        // && binds tighter than ||, so the database is rebuilt when it is null, or when it has a
        // controller id that differs from getUid(); a null controller id keeps the database.
        if (specialDeviceInfoDatabase == null || specialDeviceInfoDatabase.controllerId != null
                && !specialDeviceInfoDatabase.controllerId.equals(getUid())) {
            AppLog.log(Level.WARN, "SpecialDeviceInfoDatabase has not beed deserialized but created dynamically");

            specialDeviceInfoDatabase = new SpecialDeviceInfoDatabase(this);
            notifyChanged();
        } else {
            if (specialDeviceInfoDatabase.controllerId == null)
                specialDeviceInfoDatabase.controllerId = specialDeviceInfoDatabase.mac.getControllerId();
            // Each member device needs its own initialize call after deserialization; the three
            // alarm members at the end may be null, so they are checked before use.
            specialDeviceInfoDatabase.initializeDevices();
            specialDeviceInfoDatabase.jsonPass.initialize();
            specialDeviceInfoDatabase.webPass.initialize();
            specialDeviceInfoDatabase.adminPass.initialize();
            specialDeviceInfoDatabase.mac.initialize();
            specialDeviceInfoDatabase.appInfo4.initialize();
            specialDeviceInfoDatabase.appInfo5.initialize();
            specialDeviceInfoDatabase.appInfo6.initialize();
            specialDeviceInfoDatabase.serialNumber.initialize();
            specialDeviceInfoDatabase.bspVersion.initialize();
            specialDeviceInfoDatabase.guidApp.initialize();
            specialDeviceInfoDatabase.guidObh.initialize();
            specialDeviceInfoDatabase.dateTimeHour.initialize();
            specialDeviceInfoDatabase.dateTimeMinute.initialize();
            specialDeviceInfoDatabase.dateTimeSecond.initialize();
            specialDeviceInfoDatabase.dateTimeYear.initialize();
            specialDeviceInfoDatabase.dateTimeMonth.initialize();
            specialDeviceInfoDatabase.dateTimeDay.initialize();
            specialDeviceInfoDatabase.timeValid.initialize();
            specialDeviceInfoDatabase.dateTimeRead.initialize();
            specialDeviceInfoDatabase.alarmCount.initialize();
            // the alarm entries exist only where alarms are allowed (not for Modbus controllers)
            if (specialDeviceInfoDatabase.alarmManager != null)
                specialDeviceInfoDatabase.alarmManager.initialize();
            if (specialDeviceInfoDatabase.alarmHistoryCount != null)
                specialDeviceInfoDatabase.alarmHistoryCount.initialize();
            if (specialDeviceInfoDatabase.alarmHistoryManager != null)
                specialDeviceInfoDatabase.alarmHistoryManager.initialize();
        }
    }

    /**
     * Not transient, so the database is serialized with the controller and is rebuilt only when it
     * is missing or mismatched.
     */
    private SpecialDeviceInfoDatabase specialDeviceInfoDatabase;

    @Override
    public final SpecialDeviceInfoDatabase getSpecialDeviceInfoDatabase() {
        // Unlike the JSON controller's version, this never replaces an existing database; it only
        // fills in a missing one.
        if (specialDeviceInfoDatabase == null) {
            AppLog.log(Level.WARN, "SpecialDeviceInfoDatabase has not beed deserialized but created dynamically");

            specialDeviceInfoDatabase = new SpecialDeviceInfoDatabase(this);
            notifyChanged();
        }

        return specialDeviceInfoDatabase;
    }
}
