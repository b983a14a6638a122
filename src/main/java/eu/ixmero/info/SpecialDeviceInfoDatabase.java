/*
 * Builds and holds, for one controller, a fixed set of device descriptors for controller-internal
 * values: date and time fields, identification strings, an application-save bit, alarm counts and
 * alarm managers. Each descriptor is bound to an object type, object id and member id, with a
 * Modbus data type and register type. The constructor first derives capability flags from the
 * controller. It then calls initializeDevices, which creates each descriptor whose field is still
 * null, and finally getDeviceGroup, which wraps the descriptors in one flat group that grants no
 * access to any role. Both methods check for null before building, so calling them again only
 * fills in what is missing, such as the transient group after deserialization.
 */
package eu.ixmero.info;

import eu.ixmero.climatix.DataType;
import eu.ixmero.climatix.RegisterType;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.TopologyInfo.GuiType;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ControllerInfo;
import eu.ixmero.info.deviceinfo.AlarmHistoryManagerInfo;
import eu.ixmero.info.deviceinfo.AlarmManagerInfo;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo.UnitSource;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;
import eu.ixmero.info.deviceinfo.DateTimeDeviceInfo;
import eu.ixmero.info.deviceinfo.SignatureDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.util.Customer;
import eu.ixmero.util.RoleAccess;

import java.io.Serializable;

/**
 * <p>
 * Stores all SpecialDeviceInfos for one controller
 * </p>
 */
public class SpecialDeviceInfoDatabase implements Serializable {

    /**
     * Copied from the controller's uid. Every device uid below is this value plus a hyphen and a
     * suffix: controllerId "C7" gives "C7-JsonPass" and "C7-DateHour". Descriptors of different
     * controllers therefore get distinct uids whenever their controller uids differ.
     */
    public String controllerId;
    /**
     * Writable string descriptors. Their read and write bindings name the same object type, object
     * id and member id, so reads and writes address the same member.
     */
    public StringDeviceInfo jsonPass;
    public StringDeviceInfo webPass;
    public StringDeviceInfo adminPass;
    /**
     * Read-only descriptors from mac to guidObh configure only a read binding with RO_REGISTERS.
     */
    public StringDeviceInfo mac;
    public StringDeviceInfo appInfo4;
    public StringDeviceInfo appInfo5;
    public StringDeviceInfo appInfo6;
    public AnalogDeviceInfo serialNumber;
    public StringDeviceInfo bspVersion;
    public StringDeviceInfo guidApp;
    public StringDeviceInfo guidObh;
    public BinaryDeviceInfo applicationSave;
    /**
     * Six writable components sharing object type 16 and object id 1. They differ only by member
     * id: 1 hour, 2 minute, 3 second, 4 year, 5 month, 6 day.
     */
    public AnalogDeviceInfo dateTimeHour;
    public AnalogDeviceInfo dateTimeMinute;
    public AnalogDeviceInfo dateTimeSecond;
    public AnalogDeviceInfo dateTimeYear;
    public AnalogDeviceInfo dateTimeMonth;
    public AnalogDeviceInfo dateTimeDay;
    /**
     * timeValid is member 0 and dateTimeRead is member 23 of the same object as the date fields
     * above.
     */
    public BinaryDeviceInfo timeValid;
    public DateTimeDeviceInfo dateTimeRead;
    public AnalogDeviceInfo alarmCount;
    public AnalogDeviceInfo alarmHistoryCount;
    /**
     * Both managers stay null unless the matching constructor flag allowed them.
     */
    public AlarmManagerInfo alarmManager;
    public AlarmHistoryManagerInfo alarmHistoryManager;

    /**
     * True only for a ClimatixJSONControllerInfo that reports firmware 11 or later. It picks the
     * alarm manager's second constructor argument, and outside the customer-specific branch it
     * also gates alarm history.
     */
    public boolean v11;
    /**
     * Taken from the ClimatixJSONControllerInfo in initializeDevices rather than created here.
     * They remain null for other controller types and are added to the group only when non-null.
     */
    public SignatureDeviceInfo signatureDeviceInfo;
    public StringDeviceInfo appVersionDeviceInfo;
    public StringDeviceInfo configVersionDeviceInfo;

    /**
     * Transient, so it is null after deserialization, and the next getDeviceGroup call rebuilds it
     * from the serialized device fields.
     */
    private transient DeviceGroupInfo deviceGroup;

    /**
     * Set once in the constructor and, being non-transient, kept across serialization.
     * initializeDevices reads them to decide whether to create the alarm manager and the
     * alarm-history descriptors.
     */
    private boolean allowAlarms;
    private boolean allowAlarmHistory;

    private final String name;
    /**
     * Transient, so it is null after deserialization. The instanceof test in initializeDevices
     * then fails, and the signature, app-version and config-version fields keep their serialized
     * values.
     */
    private transient ControllerInfo controllerInfo;

    /**
     * Order matters: the flags must be set before initializeDevices reads them, and
     * initializeDevices must run before getDeviceGroup, which adds the device fields as children
     * exactly as they are at that moment.
     */
    public SpecialDeviceInfoDatabase(ControllerInfo controllerInfo) {
        this.controllerInfo = controllerInfo;
        this.controllerId = controllerInfo.getUid();
        this.name = controllerInfo.name + " Special Devices";
        // The && short-circuits, so the cast and the version check are only evaluated for a
        // ClimatixJSONControllerInfo; any other controller gives false.
        this.v11 = (controllerInfo instanceof ClimatixJSONControllerInfo) && ((ClimatixJSONControllerInfo) controllerInfo).isFirmwareVersion11OrLater();
        // Alarms require a ClimatixJSONControllerInfo without demo values; every other case yields
        // false.
        this.allowAlarms = (controllerInfo instanceof ClimatixJSONControllerInfo) && !((ClimatixJSONControllerInfo) controllerInfo).hasDemoValues();
        // The customer-specific branch ignores firmware version and the controller's own flag,
        // enabling history only when running locally with roles present. Otherwise history needs
        // both v11 and the controller's isAllowAlarmHistory.
        if(Customer.isAnyOf(Customer.OCHSNER)) {
            this.allowAlarmHistory = GlobalContext.isLocal() && RoleAccess.hasRoles();
        } else {
            // The cast is reached only when v11 is true, and v11 is already false for anything but
            // a ClimatixJSONControllerInfo, so no ClassCastException can come from this line.
            this.allowAlarmHistory = v11 && ((ClimatixJSONControllerInfo) controllerInfo).isAllowAlarmHistory();
        }
        // Applied after both branches, so whatever they chose, history ends up false for non-JSON
        // controllers and for controllers with demo values. Example: a local run with roles gives
        // true in the customer branch, but a demo-value controller turns it back to false here.
        this.allowAlarmHistory &= (controllerInfo instanceof ClimatixJSONControllerInfo) && !((ClimatixJSONControllerInfo) controllerInfo).hasDemoValues();
        initializeDevices();
        getDeviceGroup();
    }

    /**
     * Each block runs only when its field is null, so repeated calls keep existing descriptors
     * with their settings and create only missing ones. The alarm-history and alarm-manager blocks
     * are further gated by the constructor's flags.
     */
    public void initializeDevices() {
        if (jsonPass == null) {
            jsonPass = new StringDeviceInfo("JSON:Pass");
            jsonPass.setControllerId(controllerId);
            jsonPass.setUid(controllerId + "-JsonPass");
            jsonPass.setGuiType(GuiType.STRING_DEFAULT);
            jsonPass.setReadonly(false);
            // The read binding is reached through getReadBinding() and the write binding through
            // the writeBinding field. Each setter's return value receives the next call, so
            // address, data type and register type are set in one chain.
            jsonPass.getReadBinding()
                    .setObjectType(34)
                    .setObjectId(1)
                    .setMemberId(40)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
            // Repeats the read address exactly; if one of the two chains is changed without the
            // other, reads and writes would address different members.
            jsonPass.writeBinding
                    .setObjectType(34)
                    .setObjectId(1)
                    .setMemberId(40)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        if (webPass == null) {
            webPass = new StringDeviceInfo("WEB:Pass");
            webPass.setControllerId(controllerId);
            webPass.setUid(controllerId + "-WebPass");
            webPass.setGuiType(GuiType.STRING_DEFAULT);
            webPass.setReadonly(false);
            webPass.getReadBinding()
                    .setObjectType(34)
                    .setObjectId(1)
                    .setMemberId(36)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
            webPass.writeBinding
                    .setObjectType(34)
                    .setObjectId(1)
                    .setMemberId(36)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        if (adminPass == null) {
            adminPass = new StringDeviceInfo("ADMIN:Pass");
            adminPass.setControllerId(controllerId);
            adminPass.setUid(controllerId + "-AdminPass");
            adminPass.setGuiType(GuiType.STRING_DEFAULT);
            adminPass.setReadonly(false);
            adminPass.getReadBinding()
                    .setObjectType(34)
                    .setObjectId(1)
                    .setMemberId(42)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
            adminPass.writeBinding
                    .setObjectType(34)
                    .setObjectId(1)
                    .setMemberId(42)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        // Strings here use STRING_20, except the two GUID entries further down, which use
        // STRING_40.
        if (mac == null) {
            mac = new StringDeviceInfo("MAC");
            mac.setControllerId(controllerId);
            mac.setUid(controllerId + "-mac");
            mac.setGuiType(GuiType.STRING_DEFAULT);
            mac.setReadonly(true);
            mac.getReadBinding()
                    .setObjectType(34)
                    .setObjectId(1)
                    .setMemberId(0)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RO_REGISTERS);
        }

        if (appInfo4 == null) {
            appInfo4 = new StringDeviceInfo("appInfo4");
            appInfo4.setControllerId(controllerId);
            appInfo4.setUid(controllerId + "-AppInfo4");
            appInfo4.setGuiType(GuiType.STRING_DEFAULT);
            appInfo4.setReadonly(true);
            appInfo4.getReadBinding()
                    .setObjectType(32)
                    .setObjectId(1)
                    .setMemberId(3)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RO_REGISTERS);
        }

        if (appInfo5 == null) {
            appInfo5 = new StringDeviceInfo("appInfo5");
            appInfo5.setControllerId(controllerId);
            appInfo5.setUid(controllerId + "-AppInfo5");
            appInfo5.setGuiType(GuiType.STRING_DEFAULT);
            appInfo5.setReadonly(true);
            appInfo5.getReadBinding()
                    .setObjectType(32)
                    .setObjectId(1)
                    .setMemberId(4)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RO_REGISTERS);
        }

        if (appInfo6 == null) {
            appInfo6 = new StringDeviceInfo("appInfo6");
            appInfo6.setControllerId(controllerId);
            appInfo6.setUid(controllerId + "-AppInfo6");
            appInfo6.setGuiType(GuiType.STRING_DEFAULT);
            appInfo6.setReadonly(true);
            appInfo6.getReadBinding()
                    .setObjectType(32)
                    .setObjectId(1)
                    .setMemberId(5)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RO_REGISTERS);
        }

        // Numeric rather than a string: an unsigned word with a static unit source, read from
        // object type 36 like bspVersion and the GUID entries.
        if (serialNumber == null) {
            serialNumber = new AnalogDeviceInfo("SerialNumber");
            serialNumber.setControllerId(controllerId);
            serialNumber.setUid(controllerId + "-SerialNumber");
            serialNumber.setGuiType(GuiType.ANALOG_DEFAULT);
            serialNumber.setUnitSource(UnitSource.STATIC);
            serialNumber.setReadonly(true);
            serialNumber.getReadBinding()
                    .setObjectType(36)
                    .setObjectId(1)
                    .setMemberId(5)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RO_REGISTERS);
        }

        if (bspVersion == null) {
            bspVersion = new StringDeviceInfo("BSPVersion");
            bspVersion.setControllerId(controllerId);
            bspVersion.setUid(controllerId + "-BSPVersion");
            bspVersion.setGuiType(GuiType.STRING_DEFAULT);
            bspVersion.setReadonly(true);
            bspVersion.getReadBinding()
                    .setObjectType(36)
                    .setObjectId(1)
                    .setMemberId(0)
                    .setModbusDataType(DataType.STRING_20)
                    .setModbusRegisterType(RegisterType.RO_REGISTERS);
        }

        if (guidApp == null) {
            guidApp = new StringDeviceInfo("GUID:Application");
            guidApp.setControllerId(controllerId);
            guidApp.setUid(controllerId + "-GuidApplication");
            guidApp.setGuiType(GuiType.STRING_DEFAULT);
            guidApp.setReadonly(true);
            guidApp.getReadBinding()
                    .setObjectType(36)
                    .setObjectId(1)
                    .setMemberId(2)
                    .setModbusDataType(DataType.STRING_40)
                    .setModbusRegisterType(RegisterType.RO_REGISTERS);
        }

        if (guidObh == null) {
            guidObh = new StringDeviceInfo("GUID:OBH");
            guidObh.setControllerId(controllerId);
            guidObh.setUid(controllerId + "-GuidObh");
            guidObh.setGuiType(GuiType.STRING_DEFAULT);
            guidObh.setReadonly(true);
            guidObh.getReadBinding()
                    .setObjectType(36)
                    .setObjectId(1)
                    .setMemberId(4)
                    .setModbusDataType(DataType.STRING_40)
                    .setModbusRegisterType(RegisterType.RO_REGISTERS);
        }

        // A single order-based bit on RO_BITS, labelled Active when on and Passive when off. It is
        // not among the group's children and is reached only through its public field.
        if (applicationSave == null) {
            applicationSave = new BinaryDeviceInfo("ApplicationSave");
            applicationSave.setControllerId(controllerId);
            applicationSave.setUid(controllerId + "-ApplicationSave");
            applicationSave.setGuiType(GuiType.HIDDEN_NOT_REFRESHED);
            applicationSave.setReadonly(false);
            applicationSave.setOrderBased(true);
            applicationSave.getReadBinding()
                    .setObjectType(32)
                    .setObjectId(1)
                    .setMemberId(27)
                    .setModbusDataType(DataType.BIT)
                    .setModbusRegisterType(RegisterType.RO_BITS);
            applicationSave.getOnState().setLabel("Active");
            applicationSave.getOffState().setLabel("Passive");
        }

        // Limits are marked non-dynamic and given fixed values; this field gets 0 to 24.
        if (dateTimeHour == null) {
            dateTimeHour = new AnalogDeviceInfo("Date:Hour");
            dateTimeHour.setControllerId(controllerId);
            dateTimeHour.setUid(controllerId + "-DateHour");
            dateTimeHour.setGuiType(GuiType.ANALOG_DEFAULT);
            dateTimeHour.setUnitSource(UnitSource.STATIC);
            dateTimeHour.setReadonly(false);
            dateTimeHour.setDynamicMaxLimit(false);
            dateTimeHour.setDynamicMinLimit(false);
            dateTimeHour.setMinValue(0);
            dateTimeHour.setMaxValue(24);
            dateTimeHour.getReadBinding()
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(1)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
            dateTimeHour.writeBinding
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(1)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        if (dateTimeMinute == null) {
            dateTimeMinute = new AnalogDeviceInfo("Date:Minute");
            dateTimeMinute.setControllerId(controllerId);
            dateTimeMinute.setUid(controllerId + "-DateMinute");
            dateTimeMinute.setGuiType(GuiType.ANALOG_DEFAULT);
            dateTimeMinute.setUnitSource(UnitSource.STATIC);
            dateTimeMinute.setReadonly(false);
            dateTimeMinute.setDynamicMinLimit(false);
            dateTimeMinute.setDynamicMaxLimit(false);
            dateTimeMinute.setMinValue(0);
            dateTimeMinute.setMaxValue(60);
            dateTimeMinute.getReadBinding()
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(2)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
            dateTimeMinute.writeBinding
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(2)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        if (dateTimeSecond == null) {
            dateTimeSecond = new AnalogDeviceInfo("Date:Second");
            dateTimeSecond.setControllerId(controllerId);
            dateTimeSecond.setUid(controllerId + "-DateSecond");
            dateTimeSecond.setGuiType(GuiType.ANALOG_DEFAULT);
            dateTimeSecond.setUnitSource(UnitSource.STATIC);
            dateTimeSecond.setReadonly(false);
            dateTimeSecond.setDynamicMinLimit(false);
            dateTimeSecond.setDynamicMaxLimit(false);
            dateTimeSecond.setMinValue(0);
            dateTimeSecond.setMaxValue(60);
            dateTimeSecond.getReadBinding()
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(3)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
            dateTimeSecond.writeBinding
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(3)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        // The year's upper bound of 9999 fits in an unsigned word, whose range is 0 to 65535.
        if (dateTimeYear == null) {
            dateTimeYear = new AnalogDeviceInfo("Date:Year");
            dateTimeYear.setControllerId(controllerId);
            dateTimeYear.setUid(controllerId + "-DateYear");
            dateTimeYear.setGuiType(GuiType.ANALOG_DEFAULT);
            dateTimeYear.setUnitSource(UnitSource.STATIC);
            dateTimeYear.setReadonly(false);
            dateTimeYear.setDynamicMinLimit(false);
            dateTimeYear.setDynamicMaxLimit(false);
            dateTimeYear.setMinValue(0);
            dateTimeYear.setMaxValue(9999);
            dateTimeYear.getReadBinding()
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(4)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
            dateTimeYear.writeBinding
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(4)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        if (dateTimeMonth == null) {
            dateTimeMonth = new AnalogDeviceInfo("Date:Month");
            dateTimeMonth.setControllerId(controllerId);
            dateTimeMonth.setUid(controllerId + "-DateMonth");
            dateTimeMonth.setGuiType(GuiType.ANALOG_DEFAULT);
            dateTimeMonth.setUnitSource(UnitSource.STATIC);
            dateTimeMonth.setReadonly(false);
            dateTimeMonth.setDynamicMinLimit(false);
            dateTimeMonth.setDynamicMaxLimit(false);
            dateTimeMonth.setMinValue(0);
            dateTimeMonth.setMaxValue(12);
            dateTimeMonth.getReadBinding()
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(5)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
            dateTimeMonth.writeBinding
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(5)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        if (dateTimeDay == null) {
            dateTimeDay = new AnalogDeviceInfo("Date:Day");
            dateTimeDay.setControllerId(controllerId);
            dateTimeDay.setUid(controllerId + "-DateDay");
            dateTimeDay.setGuiType(GuiType.ANALOG_DEFAULT);
            dateTimeDay.setUnitSource(UnitSource.STATIC);
            dateTimeDay.setReadonly(false);
            dateTimeDay.setDynamicMaxLimit(false);
            dateTimeDay.setDynamicMinLimit(false);
            dateTimeDay.setMinValue(0);
            dateTimeDay.setMaxValue(32);
            dateTimeDay.getReadBinding()
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(6)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
            dateTimeDay.writeBinding
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(6)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        // One order-based bit labelled Yes when on and No when off, using HIDDEN_REFRESHED,
        // whereas applicationSave uses HIDDEN_NOT_REFRESHED.
        if (timeValid == null) {
            timeValid = new BinaryDeviceInfo("Time:Validity");
            timeValid.setControllerId(controllerId);
            timeValid.setUid(controllerId + "-TimeValidity");
            timeValid.setGuiType(GuiType.HIDDEN_REFRESHED);
            timeValid.setReadonly(true);
            timeValid.setOrderBased(true);
            timeValid.getReadBinding()
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(0)
                    .setModbusDataType(DataType.BIT)
                    .setModbusRegisterType(RegisterType.RO_BITS);
            timeValid.getOnState().setLabel("Yes");
            timeValid.getOffState().setLabel("No");
        }

        // A single read-only value read as an UNSIGNED_LONG, separate from the writable
        // per-component fields above.
        if (dateTimeRead == null) {
            dateTimeRead = new DateTimeDeviceInfo("DateTime");
            dateTimeRead.setControllerId(controllerId);
            dateTimeRead.setUid(controllerId + "-DateTime");
            dateTimeRead.setUid(controllerId + "-DateTimeRead");
            dateTimeRead.setReadonly(true);
            dateTimeRead.getReadBinding()
                    .setObjectType(16)
                    .setObjectId(1)
                    .setMemberId(23)
                    .setModbusDataType(DataType.UNSIGNED_LONG)
                    .setModbusRegisterType(RegisterType.RO_REGISTERS);
        }

        // Object type 37 with object id 2; the alarm history count below uses object id 1 of the
        // same type. Only a minimum of 0 is set, with no maximum.
        if (alarmCount == null) {
            alarmCount = new AnalogDeviceInfo("Alarm count");
            alarmCount.setControllerId(controllerId);
            alarmCount.setUid(controllerId + "-AlarmCount");
            alarmCount.setGuiType(GuiType.ANALOG_DEFAULT);
            alarmCount.setUnitSource(UnitSource.STATIC);
            alarmCount.setReadonly(true);
            alarmCount.setDynamicMaxLimit(false);
            alarmCount.setDynamicMinLimit(false);
            alarmCount.setMinValue(0);
            alarmCount.getReadBinding()
                    .setObjectType(37)
                    .setObjectId(2)
                    .setMemberId(0)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        // Created only when allowAlarmHistory is true, otherwise the field stays null. Like
        // alarmHistoryManager, it is not added to the device group.
        if(allowAlarmHistory && alarmHistoryCount == null) {
            alarmHistoryCount = new AnalogDeviceInfo("Alarm History count");
            alarmHistoryCount.setControllerId(controllerId);
            alarmHistoryCount.setUid(controllerId + "-AlarmHistoryCount");
            alarmHistoryCount.setGuiType(GuiType.ANALOG_DEFAULT);
            alarmHistoryCount.setUnitSource(UnitSource.STATIC);
            alarmHistoryCount.setReadonly(true);
            alarmHistoryCount.setDynamicMaxLimit(false);
            alarmHistoryCount.setDynamicMinLimit(false);
            alarmHistoryCount.setMinValue(0);
            alarmHistoryCount.getReadBinding()
                    .setObjectType(37)
                    .setObjectId(1)
                    .setMemberId(0)
                    .setModbusDataType(DataType.UNSIGNED_WORD)
                    .setModbusRegisterType(RegisterType.RW_REGISTERS);
        }

        // Built with 50 as the second argument when v11 is true and 5 otherwise. The field stays
        // null when allowAlarms is false, for example for a controller with demo values.
        if (allowAlarms && alarmManager == null) {
            alarmManager = new AlarmManagerInfo(controllerId, v11 ? 50 : 5);
            alarmManager.setUid(controllerId + "-AlarmManager");
            alarmManager.setReadonly(true);
        }

        // Always built with 50, independent of v11, and only when allowAlarmHistory is true.
        if (allowAlarmHistory && alarmHistoryManager == null) {
            alarmHistoryManager = new AlarmHistoryManagerInfo(controllerId, 50);
            alarmHistoryManager.setUid(controllerId + "-AlarmHistoryManager");
            alarmHistoryManager.setReadonly(true);
        }

        // Unlike the blocks above, this runs on every call with no null check, so each call takes
        // the controller's current references. For any other controller type, or a null
        // controllerInfo after deserialization, the three fields keep whatever they held.
        if (controllerInfo instanceof ClimatixJSONControllerInfo) {
            this.signatureDeviceInfo = ((ClimatixJSONControllerInfo) controllerInfo).signatureInfo;
            this.appVersionDeviceInfo = ((ClimatixJSONControllerInfo) controllerInfo).appVersionInfo;
            this.configVersionDeviceInfo = ((ClimatixJSONControllerInfo) controllerInfo).configVersionInfo;
        }
    }

    /**
     * Builds the group once and caches it. Because the field is transient, the first call after
     * deserialization builds it again from the current device fields.
     */
    public final DeviceGroupInfo getDeviceGroup() {
        if (deviceGroup == null) {
            // The override returns NONE for every role, whatever permissions are set on the group
            // afterwards.
            deviceGroup = new DeviceGroupInfo(name) {
                @Override
                public final Access getPermission(RoleInfo roleInfo) {
                    return Access.NONE;
                }
            };
            deviceGroup.setList(true);
            deviceGroup.setFlat(true);
            deviceGroup.setExpanded(false);
            deviceGroup.setSecret("SECRET_PLACEHOLDER");
            deviceGroup.setPermission(RoleInfo.NOT_LOGGED_IN, Access.NONE);
            deviceGroup.setIcon("internal/group");


            // Children are added in this fixed order. applicationSave, alarmHistoryCount and
            // alarmHistoryManager are not among them.
            deviceGroup.addChild(jsonPass);
            deviceGroup.addChild(webPass);
            deviceGroup.addChild(adminPass);
            deviceGroup.addChild(mac);
            deviceGroup.addChild(appInfo4);
            deviceGroup.addChild(appInfo5);
            deviceGroup.addChild(appInfo6);
            deviceGroup.addChild(serialNumber);
            deviceGroup.addChild(bspVersion);
            deviceGroup.addChild(guidApp);
            deviceGroup.addChild(guidObh);
            deviceGroup.addChild(dateTimeHour);
            deviceGroup.addChild(dateTimeMinute);
            deviceGroup.addChild(dateTimeSecond);
            deviceGroup.addChild(dateTimeYear);
            deviceGroup.addChild(dateTimeMonth);
            deviceGroup.addChild(dateTimeDay);
            deviceGroup.addChild(timeValid);
            deviceGroup.addChild(dateTimeRead);
            deviceGroup.addChild(alarmCount);
            deviceGroup.addChild(alarmManager);

            // The three controller-provided descriptors are appended last, each only when
            // initializeDevices found it set.
            if(signatureDeviceInfo != null) {
                deviceGroup.addChild(signatureDeviceInfo);
            }
            if(appVersionDeviceInfo != null) {
                deviceGroup.addChild(appVersionDeviceInfo);
            }
            if(configVersionDeviceInfo != null) {
                deviceGroup.addChild(configVersionDeviceInfo);
            }
        }
        return deviceGroup;
    }
}
