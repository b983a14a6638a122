/*
 * Loads AppConfig from JSON and upgrades older formats step by step before binding. Each version
 * block rewrites the JsonObject and raises "version", so a version 1 document passes through every
 * later block in a single call. After binding, the config is initialized, object-level upgrades
 * run (per-screen secrets become roles, and thermostats are split into three devices), and the
 * version is stamped as 5. A static annotator's error flag is reset before each load and read
 * afterwards to mark compatibility.
 */
package eu.ixmero.bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.Access;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.Info;
import eu.ixmero.info.InfoAnnotator;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.deviceinfo.AdvancedThermostatDeviceInfo;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.ThermostatDeviceInfo;
import eu.ixmero.info.widgetinfo.ClockWidgetInfo;
import eu.ixmero.info.widgetinfo.FavoritesWidgetInfo;
import eu.ixmero.info.widgetinfo.LinksWidgetInfo;
import eu.ixmero.info.widgetinfo.PlaceholderWidgetInfo;
import eu.ixmero.info.widgetinfo.PresetsWidgetInfo;
import eu.ixmero.info.widgetinfo.WeatherWidgetInfo;
import eu.ixmero.info.widgetinfo.WidgetInfo;
import eu.ixmero.info.widgetinfo.WidgetWithControllerInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.util.json.JsonFileStore;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class ConfigLoader extends JsonFileStore {
	/**
	 * Shared by all loaders; its error flag is the only signal of partial binding failures.
	 */
	private static InfoAnnotator annotator = new InfoAnnotator();

	public ConfigLoader() {
		super(AppConfig.class);

		annotator.error = false;

		GsonBuilder gsonBuilder = new GsonBuilder();
		// Registering the annotator as a type adapter factory makes it take part in every type
		// this loader binds.
		gsonBuilder.registerTypeAdapterFactory(annotator);

		// Replaces the inherited gson so that the base class binding uses the annotator.
		gson = gsonBuilder.create();
	}

	/**
	 * Converts secrets of topology screens into roles
	 * @param config Configuration being converted
	 */
	private static void createSecretRoles(AppConfig config) {
		//Exit if there is no change required
		Collection<TopologyInfo> secretTopologies = CollectionUtils.select(config.allScreens.findAllOfType(TopologyInfo.class), SecretTopologyPredicate.getInstance());
		// Returns early when no screen still carries a non-empty secret.
		if (secretTopologies.isEmpty()) return;

		// Distinct secrets in first-seen order; each one becomes a single role.
		Set<String> secrets = new LinkedHashSet<String>(CollectionUtils.collect(secretTopologies, SecretExtractor.getInstance()));

		for (String secret : secrets) {
			// With one secret the role is called "Secret". With several, the uppercased first
			// character is appended, so "abc" and "xyz" give "Secret A" and "Secret X".
			String name = "Secret" + (secrets.size() > 1 ? " " + secret.substring(0, 1).toUpperCase(Locale.US) : "");

			//Create user
			RoleInfo role = new RoleInfo(name);

			try {
				// A name-based UUID makes the same secret produce the same role UID on every load;
				// the hash code is the fallback when encoding fails.
				role.setUid(UUID.nameUUIDFromBytes(secret.getBytes("UTF-8")).toString());
			} catch (Exception e) {
				AppLog.warn("Generated user UID fallback to hashcode", e);
				role.setUid(String.valueOf(secret.hashCode()));
			}

			role.password = secret;
			role.notifyChanged();
			role.setDefaultAccess(Access.READ_WRITE);

			config.roles.addChild(role);
		}

		for (TopologyInfo screen : secretTopologies) {
			//Deny access to users who are not logged in
			screen.setPermission(RoleInfo.NOT_LOGGED_IN, Access.NONE);


			//Remove access from roles that are incompatible
			for (RoleInfo role : config.roles.getChildrenOfType(RoleInfo.class)) {
				// Every role whose password differs from this screen's secret, including roles
				// that already existed, loses access to the screen.
				if (!screen.secret.equals(role.password)) {
					screen.setPermission(role, Access.NONE);
				}
			}
		}

		//Remove previous way of securing pages
		for (TopologyInfo screen : secretTopologies) {
			// Secrets are cleared only after the loop above, because that loop compares against
			// screen.secret.
			screen.setSecret(null);
		}
	}

	/**
	 * Replaces thermostats with advanced thermostats and separate setpoint devices
	 * @param config Configuration being converted
	 */
	private static void convertThermostats(AppConfig config) {
		Gson gson = GlobalContext.gson;

		for (ThermostatDeviceInfo old : config.allScreens.findAllOfType(ThermostatDeviceInfo.class)) {
			DeviceGroupInfo group = null;
			DeviceGroupInfo root = config.allScreens;

			if (old != null) {
				// The parent is allScreens when the thermostat sits directly under it; otherwise
				// it is the first descendant group whose children contain it.
				if (root.children.contains(old)) {
					group = root;
				} else {
					group = (DeviceGroupInfo) IteratorUtils.find(root.iterator(),
							child -> child instanceof DeviceGroupInfo && ((DeviceGroupInfo) child).children.contains(old));
				}
			}

			// A JSON round trip copies the shared fields into the new advanced type, using the
			// global gson rather than the annotated one.
			AdvancedThermostatDeviceInfo created = gson.fromJson(gson.toJson(old), AdvancedThermostatDeviceInfo.class);

			created.initialize();
			created.setGuiType(TopologyInfo.GuiType.THERMOSTAT_DEFAULT);

			created.getReadBinding().copyFields(old.getReadBinding(), true);
			created.getWriteBinding().copyFields(old.operationModeWriteBinding, true);

			// State 2 now points at the old scheduler.
			created.getState(2L).setTargetUid(old.schedulerUid);

			// The old device is removed from its parent, and the parent's listener is detached
			// from it so it no longer reports into the group.
			int index = group.children.indexOf(old);
			Info replaced = group.children.get(index);
			group.children.remove(index);

			if (group.listener == null) {
				AppLog.warn("Listener is null", new Exception());
			} else {
				if (replaced.listeners != null) replaced.listeners.remove(group.listener);
			}

			replaced.refresh();
			group.notifyChanged();

			//Create reduced info
			AnalogDeviceInfo reduced;

			// The reduced setpoint device takes the label of state 0 and the old reduced limits,
			// precisions and binding.
			reduced = new AnalogDeviceInfo(old.getState(0L).label);

			reduced.getDynamicVisibilityRules().setDefaultHidden(false);
			reduced.setUnit(old.unit);
			reduced.setUnitSource(AnalogDeviceInfo.UnitSource.STATIC);
			reduced.setMinValue(old.reducedMinTemp);
			reduced.setMaxValue(old.reducedMaxTemp);
			reduced.setReadPrecision(old.reducedReadPrecision);
			reduced.setWritePrecision(old.reducedWritePrecision);
			reduced.setGuiType(TopologyInfo.GuiType.ANALOG_CIRCULAR);
			reduced.setControllerId(old.getControllerId());

			reduced.getReadBinding().copyFields(old.reducedValueBinding, false);
			reduced.writeBinding.copyFields(old.reducedValueBinding, false);

			// State 0 links to the new reduced device; state 1 links to comfort below.
			created.getState(0L).setTargetUid(reduced.getUid());

			//Create comfort info
			AnalogDeviceInfo comfort;

			comfort = new AnalogDeviceInfo(old.getState(1L).label);

			comfort.getDynamicVisibilityRules().setDefaultHidden(false);
			comfort.setUnit(old.unit);
			comfort.setUnitSource(AnalogDeviceInfo.UnitSource.STATIC);
			comfort.setMinValue(old.comfortMinTemp);
			comfort.setMaxValue(old.comfortMaxTemp);
			comfort.setReadPrecision(old.comfortReadPrecision);
			comfort.setWritePrecision(old.comfortWritePrecision);
			comfort.setGuiType(TopologyInfo.GuiType.ANALOG_CIRCULAR);
			comfort.setControllerId(old.getControllerId());

			comfort.getReadBinding().copyFields(old.comfortValueBinding, false);
			comfort.writeBinding.copyFields(old.comfortValueBinding, false);

			created.getState(1L).setTargetUid(comfort.getUid());

			// Each insert goes to index 0, so the final order is created, reduced, comfort at the
			// top of the group.
			group.addChildAt(comfort, 0);
			group.addChildAt(reduced, 0);
			group.addChildAt(created, 0);
		}
	}

	@Override
	public final Object fromElement(JsonElement element) {
		// Reset per load so that an error from an earlier load does not mark this config.
		annotator.error = false;

		if (element == null || !element.isJsonObject()) {
			return null;
		}

		//Read config version
		JsonObject object = element.getAsJsonObject();
		// A document without a version is treated as generation 1.
		if (!object.has("version")) {
			object.addProperty("version", 1);
		}

		// Newer formats are not parsed; an uninitialized empty config flagged VERSION_TOO_HIGH is
		// returned.
		if (object.getAsJsonPrimitive("version").getAsInt() > 5) {
			AppConfig config = new AppConfig();
			config.addStatus(AppConfig.ConfigStatus.VERSION_TOO_HIGH);
			return config;
		}

		//Migration from 1. Generation to 2. Generation
		boolean gen1 = false;

		// Generation 1 is remembered so that its embedded controller settings can be turned into a
		// controller after binding.
		if (object.getAsJsonPrimitive("version").getAsInt() == 1) {
			gen1 = true;

			object.addProperty("version", 2);
		}

		if (object.getAsJsonPrimitive("version").getAsInt() == 2) {
			// The separate topology and widgets trees are parsed, removed from the JSON, and then
			// stored back under "topology" as children of one new root.
			DeviceGroupInfo topology = gson.fromJson(object.getAsJsonObject("topology"), DeviceGroupInfo.class);
			DeviceGroupInfo widgets = gson.fromJson(object.getAsJsonObject("widgets"), DeviceGroupInfo.class);

			object.remove("topology");
			object.remove("widgets");

			//Create top info
			topology.initialize();
			// The icon name depends on the customer check.
			topology.setIcon("internal/" + (Customer.isAnyOf(Customer.REMAK) ? "ic_tab_topology_remak" : "house_outline"));
			topology.setShowHeader(false);

			if (widgets == null) {
				widgets = new DeviceGroupInfo("Info");
			} else {
				widgets.initialize();
			}
			widgets.setIcon("internal/" + (Customer.isAnyOf(Customer.REMAK) ? "ic_tab_info_remak" : "information_outline"));
			widgets.setShowHeader(false);
			widgets.showWhenEmpty = true;
			widgets.notifyChanged();

			// An empty info page gets the default widget set, with the clock bound to the fixed
			// controller UID that the generation 1 step later creates.
			if (widgets.children.isEmpty()) {
				//Start info page
				ClockWidgetInfo clock = new ClockWidgetInfo("Clock");
				clock.setControllerId("climatix");
				widgets.addChild(clock);

				widgets.addChild(new WeatherWidgetInfo("Weather"));
				widgets.addChild(new PresetsWidgetInfo("Presets"));
				widgets.addChild(new FavoritesWidgetInfo("Favorites"));
				widgets.addChild(new PlaceholderWidgetInfo("Placeholder"));
			}

			// Header visibility is enabled for weather, presets, favorites and links widgets, and
			// every clock is rebound to the fixed controller UID.
			for (WidgetInfo widget : widgets.getChildrenOfType(WidgetInfo.class)) {
				if (widget instanceof WeatherWidgetInfo || widget instanceof PresetsWidgetInfo ||
					widget instanceof FavoritesWidgetInfo || widget instanceof LinksWidgetInfo)
					widget.setShowHeader(true);
				if (widget instanceof ClockWidgetInfo) {
					((WidgetWithControllerInfo) widget).setControllerId("climatix");
				}
			}

			// Widgets are added first and the old topology second; after binding,
			// AppConfig.topology holds this wrapper.
			DeviceGroupInfo allScreens = new DeviceGroupInfo("Acme");

			allScreens.addChild(widgets);
			allScreens.addChild(topology);

			object.add("topology", gson.toJsonTree(allScreens));

			object.addProperty("version", 3);
		}

		// Going from version 3 to 4 needs no data change.
		if (object.getAsJsonPrimitive("version").getAsInt() == 3) {
			object.addProperty("version", 4);
		}

		AppConfig config = (AppConfig) super.fromElement(object);

		config.initialize();
		// Any binding error reported by the annotator marks the config as not fully compatible.
		config.setFullyCompatible(!annotator.error);

		//Create Climatix controller
		if (gen1 && config.controllers.findChildById("climatix") == null) {
			// The JSON controller is read from the root document of the generation 1 config and
			// added only if no controller with that UID exists yet.
			ClimatixJSONControllerInfo climatix = GlobalContext.gson.fromJson(object, ClimatixJSONControllerInfo.class);
			if (climatix != null) {
				climatix.initialize();

				climatix.setName("Climatix JSON Controller");
				climatix.setUid("climatix");

				config.controllers.addChild(climatix);
			}
		}

		// Runs on every load; it does nothing when no screen has a secret.
		createSecretRoles(config);

		convertThermostats(config);

		//Set current generation
		config.version = 5;

		return config;
	}
}
