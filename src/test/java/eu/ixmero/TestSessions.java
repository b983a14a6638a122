package eu.ixmero;

import static org.junit.Assert.assertTrue;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.bundle.ConfigLoader;
import eu.ixmero.cloudaccess.api2.CloudConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.HouseBuilder;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.info.deviceinfo.AdvancedPresetsInfo;
import eu.ixmero.standin.StandIn;
import eu.ixmero.util.CloudPresetSource;
import eu.ixmero.util.DeviceIds;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The tests' shared setup: a config activated as the app does, its teardown, and polling. */
public final class TestSessions {

    private TestSessions() {
    }

    /** No stored connection settings: a demo controller answers locally. */
    public static CloudPresetSource noStorage() {
        return (CloudPresetSource) Proxy.newProxyInstance(TestSessions.class.getClassLoader(),
                new Class<?>[] {CloudPresetSource.class}, (proxy, method, args) -> null);
    }

    /** Connection settings that send every controller to the stand-in's controller as ADMIN/secret. */
    public static CloudPresetSource standInStorage(StandIn standIn) {
        return new CloudPresetSource() {
            public String getIcCloudSiteId(String key) { return null; }
            public String getPassword(String key) { return "secret"; }
            public String getHost(String key) { return "127.0.0.1"; }
            public Long getPort(String key) { return (long) standIn.controllerPort(); }
            public String getCloudApId(String key) { return null; }
            public Long getCloudPort(String key) { return 1L; }
            public CloudType getCloudType(String key) { return CloudType.IXMERO; }
            public String getIcCloudUsername() { return null; }
            public String getIcCloudPassword() { return null; }
            public Collection<AdvancedPresetsInfo.AdvancedPresetInfo> getAdvancedPresets(String key, String value) { return null; }
        };
    }

    /** A Modbus controller's special devices, its MAC numbered as RegisterAllocator numbers it. */
    public static String modbusTable(String uid) {
        return "{'controllerId':'" + uid + "','mac':{'class':'StringDeviceInfo','name':'MAC','uid':'" + uid + "-mac','controllerId':'" + uid + "',"
                + "'isReadonly':true,'guiType':'STRING_DEFAULT','readBinding':{'objectType':34,'objectId':1,'memberId':0,"
                + "'modbusDataType':'STRING_20','modbusRegisterType':'RO_REGISTERS','modbusRegisterNumber':1}}}";
    }

    /** Loads the config (single quotes for double) and creates its controllers on the given storage. */
    public static AppConfig startControllers(String json, CloudPresetSource storage) {
        ControllerRegistry.clear();
        GlobalContext.sessionManager = null;
        AppConfig config = (AppConfig) new ConfigLoader().fromString(json.replace('\'', '"'));
        GlobalContext.themeStore = config;
        GlobalContext.storage = storage;
        ControllerRegistry.createControllers(config.controllers);
        return config;
    }

    /** Activates the config as a config starts: its controllers, then its devices. */
    public static AppConfig activate(String json, CloudPresetSource storage) {
        AppConfig config = startControllers(json, storage);
        HouseBuilder.build(config);
        return config;
    }

    /** Logs the role in (null: nobody, the config's default access applies) and updates every device. */
    public static void logIn(RoleInfo role) {
        GlobalContext.roles = new HashSet<>(Collections.singleton(role));
        for (AbstractDevice device : GlobalContext.sessionManager) {
            device.refreshState();
        }
    }

    /** Forgets the session, its controllers and everything the setup put in GlobalContext. */
    public static void clear() {
        ControllerRegistry.clear();
        GlobalContext.sessionManager = null;
        GlobalContext.themeStore = null;
        GlobalContext.storage = null;
        GlobalContext.roles = null;
        GlobalContext.token = null;
        GlobalContext.properties = null;
        GlobalContext.configId = null;
    }

    /** ConfigUtils keeps its store in statics; each test's application gets a fresh one. */
    public static void freshConfigStore() throws Exception {
        for (String name : new String[] {"initialized", "prefs"}) {
            Field field = ConfigUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** Stores the config (single quotes for double) in the application's config store and lists it. */
    public static void storeConfig(String id, String json) {
        storeConfig(id, json, null);
    }

    /** Stores the config as the cloud delivers it for this customer (its id, or null). */
    public static void storeConfig(String id, String json, String customer) {
        ConfigUtils.initialize(RuntimeEnvironment.getApplication());
        CloudConfig cloud = new CloudConfig();
        cloud.id = id;
        cloud.customer = customer;
        cloud.data = json.replace('\'', '"');
        ConfigUtils.storeConfig(cloud);
        ConfigUtils.addConfigId(DeviceIds.toRawId(id));
    }

    /**
     * Starts the app on a stored config as an earlier activation left it (its label, each
     * controller's paired MAC and set-up state, the token): the launcher loads it, the licence
     * stand-in refuses the new activation, the earlier one stands, and the dashboard it opens is
     * started.
     */
    public static ActivityController<MainActivity> openDashboard(String rawId, Map<String, String> macs) throws InterruptedException {
        ConfigUtils.setConfigDescription(rawId, "Plant");
        GlobalContext.configId = rawId;
        macs.forEach((uid, mac) -> {
            ConfigUtils.setMac(uid, mac);
            ConfigUtils.setControllerInitStatus(uid, Controller.InitState.INITIALIZED);
        });
        ConfigUtils.setToken(UUID.randomUUID().toString());
        GlobalContext.configId = null;
        ConfigUtils.selectConfigId(rawId);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
    }

    /** Polls the condition every 25 ms for up to 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(20000, 25, condition);
    }

    /** Polls the condition every pause for up to the timeout, then asserts it. */
    public static void await(long timeoutMillis, long pauseMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(pauseMillis);
        }
        assertTrue(condition.call());
    }

    /** Runs the main looper until the condition holds (the launcher works on its own threads). */
    public static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.get());
    }

    /** The first view of the type under the view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(first(view, type::isInstance));
    }

    /** The shown text view with this text under the view, or null. */
    public static View findText(View view, String text) {
        return first(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown());
    }

    /** The first view under the view, depth first, that the test accepts, or null. */
    private static View first(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
