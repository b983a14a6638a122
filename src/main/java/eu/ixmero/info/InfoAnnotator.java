/*
 * Registers the Info class and its many subclasses with a polymorphic type adapter factory whose
 * base type is Info. All the work happens in the constructor, which fills the factory's table one
 * class at a time through the inherited register methods, so the table is complete as soon as the
 * object exists. Most classes go through registerSimpleName. Two classes are also registered
 * through registerSubtype with an explicit string label that is not their own class name. The
 * registered set covers controllers, devices, widgets, roles, settings, alarms and wizard screens;
 * an Info subclass missing from this list is not known to the factory.
 */
package eu.ixmero.info;

import eu.ixmero.info.alarminfo.AlarmInfo;
import eu.ixmero.info.alarminfo.AnalogAlarmInfo;
import eu.ixmero.info.alarminfo.EnumAlarmInfo;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ClimatixModbusControllerInfo;
import eu.ixmero.info.controllerinfo.ControllerInfo;
import eu.ixmero.info.deviceinfo.AdvancedPresetsInfo;
import eu.ixmero.info.deviceinfo.AdvancedThermostatDeviceInfo;
import eu.ixmero.info.deviceinfo.AlarmListInfo;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;
import eu.ixmero.info.deviceinfo.BitFieldDeviceInfo;
import eu.ixmero.info.deviceinfo.CalendarDeviceInfo;
import eu.ixmero.info.deviceinfo.DateDeviceInfo;
import eu.ixmero.info.deviceinfo.DateTimeDeviceInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.JsonSchedulerMasterDeviceInfo;
import eu.ixmero.info.deviceinfo.JsonSchedulerSlaveDeviceInfo;
import eu.ixmero.info.deviceinfo.MultiAnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.SchedulerDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.info.deviceinfo.ThermostatDeviceInfo;
import eu.ixmero.info.deviceinfo.TimeDeviceInfo;
import eu.ixmero.info.deviceinfo.WeekAndDayDeviceInfo;
import eu.ixmero.info.widgetinfo.AdvancedSchemaWidgetInfo;
import eu.ixmero.info.widgetinfo.AlarmsWidgetInfo;
import eu.ixmero.info.widgetinfo.ClockWidgetInfo;
import eu.ixmero.info.widgetinfo.FavoritesWidgetInfo;
import eu.ixmero.info.widgetinfo.HTMLWidgetInfo;
import eu.ixmero.info.widgetinfo.HeaderWidgetInfo;
import eu.ixmero.info.widgetinfo.ImageWidgetInfo;
import eu.ixmero.info.widgetinfo.LinksWidgetInfo;
import eu.ixmero.info.widgetinfo.NavigationWidgetInfo;
import eu.ixmero.info.widgetinfo.PdfWidgetInfo;
import eu.ixmero.info.widgetinfo.PlaceholderWidgetInfo;
import eu.ixmero.info.widgetinfo.PresetsWidgetInfo;
import eu.ixmero.info.widgetinfo.SchemaWidgetInfo;
import eu.ixmero.info.widgetinfo.TrendsWidgetInfo;
import eu.ixmero.info.widgetinfo.WeatherWidgetInfo;
import eu.ixmero.info.widgetinfo.WidgetInfo;
import eu.ixmero.info.wizardinfo.ChoiceWizardScreenInfo;
import eu.ixmero.info.wizardinfo.ConfigAndLicenseWizardScreenInfo;
import eu.ixmero.info.wizardinfo.FinishWizardScreenInfo;
import eu.ixmero.info.wizardinfo.InputWizardScreenInfo;
import eu.ixmero.info.wizardinfo.LoaderWizardScreenInfo;
import eu.ixmero.info.wizardinfo.PasswordWizardScreenInfo;
import eu.ixmero.info.wizardinfo.RestartWizardScreenInfo;
import eu.ixmero.info.wizardinfo.StickerWizardScreenInfo;
import eu.ixmero.info.wizardinfo.TouchPanelWizardScreenInfo;
import eu.ixmero.util.json.PolymorphicTypeAdapterFactory;

/**
 * Extending the factory with Info as the type argument ties every registration here to Info and
 * its subclasses. One instance carries the whole table, so code that needs these mappings only has
 * to create an InfoAnnotator.
 */
public class InfoAnnotator extends PolymorphicTypeAdapterFactory<Info> {
    public InfoAnnotator() {
        // The base type must reach the superclass before any register call, because each
        // registration below is made against it.
        super(Info.class);

        // Controller entries come first: the generic ControllerInfo and its Climatix variants are
        // registered separately, each in its own call.
        registerSimpleName(ControllerInfo.class);
        registerSimpleName(ClimatixJSONControllerInfo.class);
        registerSimpleName(ClimatixModbusControllerInfo.class);
        registerSimpleName(DeviceGroupInfo.class);
        registerSimpleName(DeviceInfo.class);
        registerSimpleName(AnalogDeviceInfo.class);
        registerSimpleName(BinaryDeviceInfo.class);
        registerSimpleName(EnumDeviceInfo.class);
        registerSimpleName(BitFieldDeviceInfo.class);
        registerSimpleName(SchedulerDeviceInfo.class);
        registerSimpleName(JsonSchedulerMasterDeviceInfo.class);
        registerSimpleName(JsonSchedulerSlaveDeviceInfo.class);
        registerSimpleName(ThermostatDeviceInfo.class);
        registerSimpleName(AdvancedThermostatDeviceInfo.class);
        registerSimpleName(StringDeviceInfo.class);
        registerSimpleName(CalendarDeviceInfo.class);
        registerSimpleName(DateDeviceInfo.class);
        registerSimpleName(WeekAndDayDeviceInfo.class);
        registerSimpleName(MultiAnalogDeviceInfo.class);
        registerSimpleName(TimeDeviceInfo.class);
        registerSimpleName(DateTimeDeviceInfo.class);

        // Widget entries follow, with the generic WidgetInfo listed alongside its concrete kinds;
        // none of these are registered with a label of their own.
        registerSimpleName(WidgetInfo.class);
        registerSimpleName(FavoritesWidgetInfo.class);
        registerSimpleName(HeaderWidgetInfo.class);
        registerSimpleName(HTMLWidgetInfo.class);
        registerSimpleName(ImageWidgetInfo.class);
        registerSimpleName(PdfWidgetInfo.class);
        registerSimpleName(AlarmsWidgetInfo.class);
        registerSimpleName(PresetsWidgetInfo.class);

        registerSimpleName(AdvancedPresetsInfo.class);
        // The nested class inside AdvancedPresetsInfo needs its own entry next to the outer class,
        // since it is a type of its own.
        registerSimpleName(AdvancedPresetsInfo.AdvancedPresetInfo.class);
        registerSimpleName(WeatherWidgetInfo.class);
        registerSimpleName(AdvancedSchemaWidgetInfo.class);

        registerSimpleName(SchemaWidgetInfo.class);
        registerSimpleName(LinksWidgetInfo.class);
        registerSimpleName(ClockWidgetInfo.class);
        registerSimpleName(TrendsWidgetInfo.class);
        registerSimpleName(PlaceholderWidgetInfo.class);

        registerSimpleName(NavigationWidgetInfo.class);

        // Binds the explicit label "UserInfo" to RoleInfo. The registerSimpleName call for
        // RoleInfo right after adds its class-name entry as well.
        registerSubtype(RoleInfo.class, "UserInfo");

        registerSimpleName(RoleInfo.class);
        registerSimpleName(ShortcutInfo.class);
        registerSimpleName(SettingsItemInfo.class);
        registerSimpleName(SettingsSectionInfo.class);
        // DeviceGroupInfo, RoleInfo, ShortcutInfo and the settings classes are in this package, so
        // they appear here without imports.
        registerSimpleName(AlarmInfo.class);
        registerSimpleName(AnalogAlarmInfo.class);
        registerSimpleName(EnumAlarmInfo.class);
        registerSimpleName(AlarmListInfo.class);
        registerSimpleName(AlarmListInfo.class);

        registerSimpleName(FinishWizardScreenInfo.class);
        registerSimpleName(ChoiceWizardScreenInfo.class);
        registerSimpleName(InputWizardScreenInfo.class);
        registerSimpleName(LoaderWizardScreenInfo.class);
        // LoaderWizardScreenInfo also gets the extra label "ClimatixLoaderWizardScreenInfo", next
        // to its class-name registration on the line before.
        registerSubtype(LoaderWizardScreenInfo.class, "ClimatixLoaderWizardScreenInfo");
        registerSimpleName(PasswordWizardScreenInfo.class);
        registerSimpleName(RestartWizardScreenInfo.class);
        registerSimpleName(ConfigAndLicenseWizardScreenInfo.class);
        registerSimpleName(TouchPanelWizardScreenInfo.class);
        registerSimpleName(StickerWizardScreenInfo.class);
    }
}
