/*
 * Holds the application configuration that is bound from JSON, plus the runtime wiring that turns
 * changes in its sections into change notifications on the config itself. After binding,
 * initialize must run exactly once. It creates defaults for missing sections, renames and
 * initializes stored ones, and attaches listeners. Those listeners forward theme, translation,
 * alarm, controller, screen and role changes through fireChanged, and they clear the UID lookup
 * cache that findInfo builds lazily. Load problems are recorded as ConfigStatus bits in
 * statusFlags.
 */
package eu.ixmero.bundle;

import com.google.gson.annotations.SerializedName;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.climatix.RegisterAllocator;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.generic.LruCache;
import eu.ixmero.generic.Observable;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.info.Access;
import eu.ixmero.info.ChangeType;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.Info;
import eu.ixmero.info.InfoListener;
import eu.ixmero.info.InfoRegistratorInterface;
import eu.ixmero.info.SettingsSectionInfo;
import eu.ixmero.info.controllerinfo.ClimatixModbusControllerInfo;
import eu.ixmero.info.controllerinfo.ControllerInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.translation.Language;
import eu.ixmero.translation.TranslationManager;

import org.apache.commons.collections4.IteratorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArraySet;

public class AppConfig extends ObservableBase implements Serializable {
	/**
	 * Listener instances are not serialized; initialize creates them after every section exists
	 * and attaches them to those sections.
	 */
	private transient Listener themeListener;
	private transient Listener alarmsListener;
	private transient ControllerListener controllerListener;
	private transient TranslationListener translationListener;

	/**
	 * Cleared to null whenever alarms or non-mapping info changes arrive, so anything derived from
	 * it must be recomputed.
	 */
	private transient Set<String> cachedNames;
	/**
	 * Maps UID to info for allScreens and its descendants; findInfo builds it, and listeners reset
	 * it to null under the config's monitor.
	 */
	private transient Map<String, Info> infoCache;

	/**
	 * IDs of constant controls.
	 *
	 * READ ONLY!!! DO NOT CHANGE!!!
	 */
	public static final List<String> ID_CONSTANTS = Arrays.asList("alarms",
			"alarmHistory", "configId", "configVersion", "configInfo1",
			"configInfo2", "configInfo3", "configInfo4", "configInfo5",
			"back", "settings_users");

	/**
	 * Names of constant controls.
	 *
	 * READ ONLY!!! DO NOT CHANGE!!!
	 */
	public static final List<String> NAME_CONSTANTS = Arrays.asList("Links",
			"Weather", "Favorites", "Presets", "Alarms", "Alarm history",
			"Config ID", "Config Version", "Config Info 1", "Config Info 2",
			"Config Info 3", "Config Info 4", "Config Info 5", "Back",
			"Users and roles");

	/**
	 * Bitmask of ConfigStatus codes, not serialized; zero means OK.
	 */
	private transient long statusFlags = ConfigStatus.OK.code;

	/**
	 * Non-OK codes are distinct powers of two, so they combine. For example, NOT_FULLY_COMPATIBLE
	 * and DESERIALIZATION_ERROR together give flags 5.
	 */
	public enum ConfigStatus {
		OK(0),
		NOT_FULLY_COMPATIBLE(1),
		VERSION_TOO_HIGH(2),
		DESERIALIZATION_ERROR(4);

		int code;

		ConfigStatus(int code) {
			this.code = code;
		}
	}

	public Theme theme;
	/**
	 * Read from the key "roles", or from the older key "users" when that is what the JSON
	 * contains.
	 */
	@SerializedName(alternate = "users", value = "roles")
	public DeviceGroupInfo roles;
	public Access defaultAccess;
	public TranslationManager translation;

	public Boolean translateConfigVersion;

	public String configVersion;
	public String configInfo1;
	public String configInfo2;
	public String configInfo3;
	public String configInfo4;
	public String configInfo5;

	public String eulaResource;
	public String eulaDescription	;

	public AlarmConfig alarms;

	public SettingsSectionInfo additionalSettingsInfo;

	/**
	 * Not serialized; initialize makes it the parent of topology and floatingScreens so that
	 * lookups over it cover both screen groups.
	 */
	public transient DeviceGroupInfo allScreens;
	public DeviceGroupInfo topology;
	public DeviceGroupInfo floatingScreens;

	public DeviceGroupInfo controllers;

	/* Config version */
	protected Integer version = 5;

	private transient boolean initialized = false;

	@Override
	public final void initialize() {
		// A second call would attach every listener twice, so it is rejected.
		if (initialized) throw new RuntimeException("Config was initialized already");

		super.initialize();

		initialized = true;

		// Each section below follows the same pattern: if it is absent from the JSON, a default is
		// created; if it is present, its fixed name is reapplied and it is initialized.
		if (theme == null) {
			theme = new Theme(Theme.BaseStyle.DARK);
			theme.showHmiWeb = false;
			theme.fireChanged();
		} else {
			theme.initialize();
		}

		if (roles == null) {
			roles = new DeviceGroupInfo("Users and roles");
			roles.setTranslateName(false);
		} else  {
			roles.setName("Users and roles");
			roles.setTranslateName(false);
			roles.initialize();
		}

		if (defaultAccess == null) {
			defaultAccess = Access.READ_WRITE;
		}

		// A brand-new config starts with two empty fixed screens.
		if (topology == null) {
			topology = new DeviceGroupInfo("Fixed Screens");
			topology.setTranslateName(false);
			topology.addChild(new DeviceGroupInfo("Screen 1"));
			topology.addChild(new DeviceGroupInfo("Screen 2"));
		} else  {
			topology.setName("Fixed Screens");
			topology.setTranslateName(false);
			topology.initialize();
		}

		if (floatingScreens == null) {
			floatingScreens = new DeviceGroupInfo("Floating Screens");
			floatingScreens.setTranslateName(false);
		} else  {
			floatingScreens.setName("Floating Screens");
			floatingScreens.setTranslateName(false);
			floatingScreens.initialize();
		}

		if (allScreens == null) {
			allScreens = new DeviceGroupInfo("All Screens") {};
			allScreens.addChild(topology);
			allScreens.addChild(floatingScreens);
		} else {
			allScreens.setName("All Screens");
			allScreens.initialize();
		}

		if (controllers == null) {
			controllers = new DeviceGroupInfo("Controllers");
			controllers.setTranslateName(false);
		} else {
			controllers.setTranslateName(false);
			controllers.initialize();
		}

		if (translation == null) {
			translation = new TranslationManager();
		}

		// A deserialized TranslationManager can lack its runtime fields, so each missing field is
		// filled here; the notification timer exists only in the studio.
		if (translation.listeners == null) {
			translation.listeners = new CopyOnWriteArraySet<>();
		}
		if (translation.timer == null && GlobalContext.isStudio) {
			translation.timer = new Timer("Translation change notification scheduler");
		}
		if (translation.translations == null) {
			translation.translations = new LruCache<>();
		}
		if (translation.fallback == null) {
			translation.fallback = Language.SOURCE;
		}
		// A manager with no enabled set starts with English enabled.
		if (translation.enabled == null) {
			translation.enabled = new HashSet<>();
			translation.enable(Language.EN);
		}

		if (alarms == null) {
			alarms = new AlarmConfig();
		}

		alarms.initialize();

		// In the studio the additional settings section always exists; elsewhere it is initialized
		// only when stored.
		if (GlobalContext.isStudio) {
			if (additionalSettingsInfo == null) {
				additionalSettingsInfo = new SettingsSectionInfo("Additional settings info");
			} else {
				additionalSettingsInfo.initialize();
			}
		} else if (additionalSettingsInfo != null) {
			additionalSettingsInfo.initialize();
		}

		themeListener = new ThemeListener();
		alarmsListener = new AlarmsListener();
		controllerListener = new ControllerListener();
		translationListener = new TranslationListener();

		ObservableUtils.addListener(this.theme, this.themeListener);

		// The single controllerListener is shared by controllers, allScreens, roles and the
		// additional settings, so one handler decides between register renumbering and cache
		// reset.
		this.controllers.addListener(this.controllerListener);
		this.allScreens.addListener(this.controllerListener);

		this.translation.listeners.add(this.translationListener);
		// Fires once right away so that config observers see the translation state that was just
		// attached.
		this.translationListener.onChanged();

		this.roles.addListener(this.controllerListener);

		ObservableUtils.addListener(this.alarms, this.alarmsListener);

		if (additionalSettingsInfo != null)
			this.additionalSettingsInfo.addListener(this.controllerListener);

		// Fetches each controller's special device group; the returned value is not used.
		for (ControllerInfo controller : this.controllers.findAllOfType(ControllerInfo.class)) {
			controller.getSpecialDeviceInfoDatabase().getDeviceGroup();
		}
	}

	@Override
	public final void addListener(Listener listener) {
		ObservableUtils.addListener(this, listener);
	}

	@Override
	public final void addListenerAndFire(Listener listener, boolean delayed) {
		ObservableUtils.addListenerAndFire(this, listener, true);
	}

	@Override
	public final void fireChanged() {
		ObservableUtils.fireListeners(this);
	}

	public final boolean hasStatus(ConfigStatus status) {
		// OK is checked as "no bits set", and every other status as a single bit. With flags 5,
		// NOT_FULLY_COMPATIBLE is true and OK is false.
		if (status == null) return false;

		if (status == ConfigStatus.OK) return statusFlags == 0;

		return (statusFlags & status.code) != 0;
	}

	public final void addStatus(ConfigStatus status) {
		// Adding OK clears all flags; any other status is ORed in.
		if (status == null) return;

		if (status == ConfigStatus.OK)
			statusFlags = 0;
		else
			statusFlags |= status.code;
	}

	public final int getVersion() {
		// A config without a stored version counts as generation 1.
		return version == null ? 1 : version;
	}

	/**
	 * Return controller by UID
	 * @param uid UID of searched controller
	 * @return Found controller or null
	 */
	public final ControllerInfo getController(String uid) {
		// Returns null both when the UID is missing and when it belongs to a non-controller child.
		Info value = this.controllers.findChildById(uid);
		if(value instanceof ControllerInfo) {
			return (ControllerInfo) value;
		} else {
			return null;
		}
	}

	/**
	 * Resolve default access based on stored value
	 * @return Default access
	 */
	public final Access resolveDefaultAccess() {
		// Both null and DEFAULT resolve to READ_WRITE.
		return defaultAccess == null || defaultAccess == Access.DEFAULT ? Access.READ_WRITE : defaultAccess;
	}

	/**
	 * Collect all referenced IDs (screens, alarms, settings, theme, EULA)
	 * @return Set of IDs
	 */
	public final Set<String> collectNames() {
		// LinkedHashSet keeps first-seen order and drops duplicates across screens, alarms,
		// settings and theme icons.
		Set<String> list = new LinkedHashSet<>();
		for (Info info : topology) {
			list.addAll(info.getReferencedIds());
		}
		for (Info info : floatingScreens) {
			list.addAll(info.getReferencedIds());
		}

		for (Info info : this.alarms) {
			list.addAll(info.getReferencedIds());
		}
		if (this.additionalSettingsInfo != null) {
			for (Info info : this.additionalSettingsInfo) {
				list.addAll(info.getReferencedIds());
			}
		}

		list.addAll(this.theme.getIconPaths());
		list.add(this.eulaResource);

		// Removes a null EULA resource or empty IDs so callers receive only real names.
		list.remove(null);
		list.remove("");

		return list;
	}

	public final boolean isFullyCompatible() {
		return !hasStatus(ConfigStatus.NOT_FULLY_COMPATIBLE);
	}

	public final void setFullyCompatible(boolean fullyCompatible) {
		if (! fullyCompatible) {
			addStatus(ConfigStatus.NOT_FULLY_COMPATIBLE);
		} else {
			// Clears only the incompatibility bit and leaves other status bits untouched.
			ConfigStatus status = ConfigStatus.NOT_FULLY_COMPATIBLE;

			if (status != null && status != ConfigStatus.OK)
				statusFlags &= ~status.code;
		}
	}

	/**
	 * Check if object with given UID exists in config or is a constant control ID
	 * @param name UID of searched object
	 * @return True if found, false otherwise
	 */
	public final boolean contains(String name) {
		// Constant control IDs are accepted without a lookup; any other name must resolve within
		// allScreens.
		return ID_CONSTANTS.contains(name) || (findInfo(name) != null);
	}

	/**
	 * Find a single info (group) by UID
	 * @param uid UID of searched group
	 * @return Found group or null
	 */
	public final Info findInfo(String uid) {
		if (uid == null)
			return null;

		// Uses the same monitor that listeners use to reset infoCache, so a rebuild and a reset
		// cannot interleave.
		synchronized (this) {
			if (infoCache == null) {
				infoCache = new HashMap<String, Info>();

				// The root itself is included along with everything its iterator yields. If two
				// infos share a UID, the later one wins.
				List<Info> infos = new ArrayList<Info>(Collections.singletonList((Info) allScreens));
				infos.addAll(IteratorUtils.toList(allScreens.iterator()));

				for (Info child : infos){
					infoCache.put(child.getUid(), child);
				}
			}

			return infoCache.get(uid);
		}
	}

	/**
	 * Separate listener that registers information provider changes to config changes
	 */
	final class ControllerListener extends InfoListener {
		/**
		 * Set to false while registers are being reassigned. Notifications raised during that work
		 * are dropped entirely, including their fireChanged.
		 */
		boolean listening = true;

		@Override
		public final void onChanged(InfoRegistratorInterface registrator, ChangeType changed) {
			if (!this.listening) return;

			// Only mapping changes from Modbus controllers trigger renumbering; mapping changes
			// from other sources only fire. Every other change type invalidates both caches.
			if (changed == ChangeType.MAPPING) {
				if (registrator instanceof ClimatixModbusControllerInfo) {
					this.listening = false;

					// For each controller, the bindings gathered are those of its special database
					// devices plus those of screen devices whose controller ID equals its UID.
					// That combined list is numbered in one allocator call.
					for (ControllerInfo controller : controllers.getChildrenOfType(ControllerInfo.class)) {
						DeviceGroupInfo screens = allScreens;
						List<BindingInfo> bindings;

						if (controller == null) {
							bindings = null;
						} else {
							bindings = new ArrayList<>();

							if (controller.getSpecialDeviceInfoDatabase() != null) {
								for (DeviceInfo device : controller.getSpecialDeviceInfoDatabase().getDeviceGroup().findAllOfType(DeviceInfo.class)) {
									bindings.addAll(device.getBindings());
								}
							}

							//Screen devices connected to this controller
							if (screens != null) {
								for (DeviceInfo device : screens.findAllOfType(DeviceInfo.class)) {
									if (device.getControllerId() != null
											&& org.apache.commons.lang3.ObjectUtils.equals(device.getControllerId(), controller.getUid())) {
										bindings.addAll(device.getBindings());
									}
								}
							}
						}

						RegisterAllocator.assignRegisterNumbers(bindings);
					}

					this.listening = true;
				}
			} else {
				// cachedNames is reset outside the lock, while infoCache is reset under the config
				// monitor that findInfo uses.
				cachedNames = null;

				synchronized (AppConfig.this) {
					infoCache = null;
				}
			}

			// Runs for every accepted notification, mapping ones included.
			fireChanged();
		}
	}

	/**
	 * Theme change listener
	 */
	final class ThemeListener implements Listener {
		@Override
		public final void onChanged(Observable observable) {
			fireChanged();
		}
	}

	/**
	 * Translation change listener
	 */
	final class TranslationListener implements TranslationManager.TranslationListener {
		@Override
		public final void onChanged() {
			fireChanged();
		}
	}

	/**
	 * Alarm change listener
	 */
	final class AlarmsListener implements Listener {
		@Override
		public final void onChanged(Observable observable) {
			// Alarm changes alter referenced IDs, so both caches are dropped before notifying.
			cachedNames = null;

			synchronized (AppConfig.this) {
				infoCache = null;
			}

			fireChanged();
		}
	}
}
