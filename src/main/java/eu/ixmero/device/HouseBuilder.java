/*
 * Builds the application's device tree once from AppConfig and stores it in
 * GlobalContext.sessionManager; a second call only logs. build turns the configured topology and
 * floating screens into DeviceGroups through the recursive buildGroup, which hands each child info
 * to addDevice, addWidget, addShortcut or a nested buildGroup call. It then puts a System group of
 * menu entries, each controller's special-device group and the screen groups into one list, wraps
 * it in an IndexedGroup, and only then resolves links and fires visibility changes, since both
 * steps walk the finished tree.
 */
package eu.ixmero.device;

import eu.ixmero.bundle.AppConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.menu.entries.AlarmBellEntry;
import eu.ixmero.menu.entries.AlarmCountEntry;
import eu.ixmero.menu.entries.BackMenuEntry;
import eu.ixmero.menu.entries.ConfigIdEntry;
import eu.ixmero.menu.entries.ConfigInfoEntry;
import eu.ixmero.menu.entries.ConfigVersionEntry;
import eu.ixmero.menu.entries.UsersAndRolesEntry;
import eu.ixmero.info.Access;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.Info;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.info.ShortcutInfo;
import eu.ixmero.info.SystemInfo;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.widgetinfo.WidgetInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.widget.ShortcutWidget;
import eu.ixmero.widget.WidgetFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;

public final class HouseBuilder {
	
	public static void build(AppConfig config) {
		// sessionManager serves as the built-once flag; it is assigned only after the whole tree
		// has been assembled.
		if (GlobalContext.sessionManager != null) {
			AppLog.log(Level.INFO, "House already built");
		} else {
			AppLog.log(Level.INFO, "Building house");
			final long couldBuildStart = System.currentTimeMillis();
			
			// With a null parent the root group is attached nowhere; only its subgroups are used.
			// config.topology and config.floatingScreens must be non-null, since getSubGroups is
			// called on the result.
			DeviceGroup allTopology = buildGroup(null, config.topology, config);
			for (DeviceGroup topology : allTopology.getSubGroups()) {
				// the message is built but never logged
				new StringBuilder("Fixed screen ").append(topology.getName());
			}
			
			DeviceGroup allFloatingScreens = buildGroup(null, config.floatingScreens, config);
			// Floating screens are built like the topology, but every one of them is marked
			// excluded.
			for (DeviceGroup screen : allFloatingScreens.getSubGroups()) {
				new StringBuilder("Floating screen ").append(screen.getName());
				screen.excluded = true;
			}
			
			// The main menu info takes only the topology root's name; its children come from
			// topLevelElements.
			DeviceGroupInfo mainMenu = new DeviceGroupInfo(allTopology.getName());
			List<AbstractDevice> topLevelElements = new ArrayList<AbstractDevice>();
			
			// getPermission is overridden to answer Access.NONE for every role.
			DeviceGroupInfo systemGroupInfo = new DeviceGroupInfo("System") {

				@Override
				public final Access getPermission(RoleInfo role) {
					return Access.NONE;
				}
				
			};
			systemGroupInfo.setUid("system");
			systemGroupInfo.setPermission(RoleInfo.NOT_LOGGED_IN, Access.NONE);
			systemGroupInfo.setSecret("SECRET_PLACEHOLDER");
			DeviceGroup systemGroup = new DeviceGroup(systemGroupInfo);
			topLevelElements.add(systemGroup);
			

			// Entries are added in this order: back button, alarm jumps, users and roles, then the
			// static config fields.
			systemGroup.addDevice(new BackMenuEntry(new SystemInfo("Back", "back", TopologyInfo.GuiType.BACK_BUTTON)));
			systemGroup.addDevice(new AlarmCountEntry(new SystemInfo("Alarms", "alarms", TopologyInfo.GuiType.SYSTEM_JUMP)));
			systemGroup.addDevice(new AlarmBellEntry(new SystemInfo("Alarm history", "alarmHistory", TopologyInfo.GuiType.SYSTEM_JUMP)));
			systemGroup.addDevice(new UsersAndRolesEntry(new SystemInfo("Users and roles", "settings_users", TopologyInfo.GuiType.SYSTEM_JUMP)));
			
			systemGroup.addDevice(new ConfigIdEntry(new SystemInfo("Config ID", "configId", TopologyInfo.GuiType.STATIC)));
			SystemInfo configVersionInfo = new SystemInfo("Config Version", "configVersion", TopologyInfo.GuiType.STATIC);

			// A null translateConfigVersion falls back to true, so the version value is
			// translated.
			configVersionInfo.setTranslateValue(config.translateConfigVersion == null ? true : config.translateConfigVersion.booleanValue());
			systemGroup.addDevice(new ConfigVersionEntry(configVersionInfo));
			// The second argument is the config info slot, 1 to 5, the same number as in the uid.
			systemGroup.addDevice(new ConfigInfoEntry(new SystemInfo("Config Info 1", "configInfo1", TopologyInfo.GuiType.STATIC), 1));
			systemGroup.addDevice(new ConfigInfoEntry(new SystemInfo("Config Info 2", "configInfo2", TopologyInfo.GuiType.STATIC), 2));
			systemGroup.addDevice(new ConfigInfoEntry(new SystemInfo("Config Info 3", "configInfo3", TopologyInfo.GuiType.STATIC), 3));
			systemGroup.addDevice(new ConfigInfoEntry(new SystemInfo("Config Info 4", "configInfo4", TopologyInfo.GuiType.STATIC), 4));
			systemGroup.addDevice(new ConfigInfoEntry(new SystemInfo("Config Info 5", "configInfo5", TopologyInfo.GuiType.STATIC), 5));
			
			// A controller contributes its registry group only when both specialDevices and its
			// deviceRegistry are non-null; the others are skipped.
			for(final Controller controller : ControllerRegistry.getAllControllers()) {
				final DeviceGroup specialDevices = controller.specialDevices == null ? null : controller.specialDevices.deviceRegistry;

				if(specialDevices != null) {
					topLevelElements.add(specialDevices);
				}
			}
			
			// The resulting top-level order is System, the controllers' special groups, the fixed
			// screens, then the floating screens.
			topLevelElements.addAll( org.apache.commons.collections4.IterableUtils.toList( allTopology.getSubGroups() ) );
			topLevelElements.addAll( org.apache.commons.collections4.IterableUtils.toList( allFloatingScreens.getSubGroups() ) );
						
			GlobalContext.sessionManager = new IndexedGroup(mainMenu, topLevelElements); // builds and indexes main menu
			
			// The timing covers tree construction and indexing, not link resolution or the
			// visibility pass.
			AppLog.info("Building house took " + (System.currentTimeMillis() - couldBuildStart) );
			
			AppLog.info("Initializing house");
			
			// The group is passed as its own lookup root, so link targets are resolved through the
			// IndexedGroup's uid lookups.
			GlobalContext.sessionManager.resolveLinks(GlobalContext.sessionManager);
			
			AppLog.info("House initialized, calling post-initialization");
			
			GlobalContext.sessionManager.fireVisibilityChange();
			
			AppLog.info("House post-initialized");
		}
	}

	/**
	 * Builds house up from configuration.
	 * 
	 * @param parentScreen Parent screen of this DeviceGroup
	 * @param groupInfo The configuration for the group.
	 */	
	@SuppressWarnings("unchecked")
	private static DeviceGroup buildGroup(DeviceGroup parentScreen, final DeviceGroupInfo groupInfo, AppConfig config) {
		// A null info yields null; otherwise the group is filled with its children before it is
		// returned.
		if (groupInfo != null) {
			final DeviceGroup deviceGroup = new DeviceGroup(groupInfo);
			
			// Children whose info is none of these four types are skipped without logging.
			for(final Info info : Collections.unmodifiableList(groupInfo.children)) {
				if (info instanceof DeviceGroupInfo) {
					final DeviceGroupInfo geroupInfo = (DeviceGroupInfo) info;
					// The returned group is not needed here: the recursive call attaches it to
					// deviceGroup itself.
					buildGroup(deviceGroup, geroupInfo, config);
				} else if (info instanceof DeviceInfo) {
					addDevice(deviceGroup, (DeviceInfo) info);
				} else if (info instanceof WidgetInfo) {
					addWidget(deviceGroup, (WidgetInfo) info);
				} else if (info instanceof ShortcutInfo) {
					addShortcut(deviceGroup, (ShortcutInfo) info);
				}
			}
			
			// The group is attached only once its own children are filled in; the top-level calls
			// pass null and use the return value instead.
			if (parentScreen != null) parentScreen.addDevice(deviceGroup);
			
			return deviceGroup;
		} else {
			return null;
		}
	}
	
	@SuppressWarnings("rawtypes")
	private static void addDevice (DeviceGroup deviceGroup, DeviceInfo info) {
		// A null from the factory drops this info without logging.
		final AbstractDevice device = DeviceFactory.create(info);
		if(device == null) {
			return;
		}
		// addDevice, addWidget and addShortcut all set parentGroup before adding the device to the
		// group.
		device.parentGroup = deviceGroup;

		deviceGroup.addDevice(device);
	}
	
	@SuppressWarnings("rawtypes")
	private static void addWidget (DeviceGroup deviceGroup, WidgetInfo info) {
		final AbstractDevice widget = WidgetFactory.create(info);
		
		if(widget == null) {
			return;
		}

		widget.parentGroup = deviceGroup;

		deviceGroup.addDevice(widget);
	}

	@SuppressWarnings("rawtypes")
	private static void addShortcut(DeviceGroup deviceGroup, ShortcutInfo shortcutInfo) {
		// A shortcut is built directly with new, so there is no null result to check.
		final AbstractDevice widget = new ShortcutWidget(shortcutInfo);
		
		widget.parentGroup = deviceGroup;
		deviceGroup.addDevice(widget);
	}
}
