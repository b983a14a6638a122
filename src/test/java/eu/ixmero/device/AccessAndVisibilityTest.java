/*
 * Loads one config from the inline JSON, builds the house from it and logs in with no role, then
 * checks who may read or write each device and when dynamic visibility rules hide or show one.
 * setUp clears the controller registry and the session manager before loading, so each test starts
 * from this config alone, and tearDown nulls the shared GlobalContext fields the tests set.
 * Devices are looked up through the session manager that setUp's calls leave in GlobalContext.
 */
package eu.ixmero.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.bundle.ConfigLoader;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.StringValue;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.translation.Language;
import eu.ixmero.util.RoleAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The role access and dynamic visibility rules every page and control rests on. */
public class AccessAndVisibilityTest {

    /**
     * Written with single quotes for readability; setUp turns them into double quotes before
     * parsing. Boiler grants the installer READ_WRITE, secret gives everyone NONE, lamp hides
     * while mode equals "off", and german starts hidden and shows only for the DE app language.
     */
    private static final String CONFIG = "{'version':5,'defaultAccess':'READ_ONLY',"
            + "'roles':{'class':'DeviceGroupInfo','children':[{'class':'RoleInfo','uid':'installer','name':'Installer','defaultAccess':'NONE'}]},"
            + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','children':[{'class':'DeviceGroupInfo','uid':'g','children':["
            + "  {'class':'StringDeviceInfo','uid':'boiler','permissions':{'installer':'READ_WRITE'}},"
            + "  {'class':'StringDeviceInfo','uid':'secret','permissions':{'everyone':'NONE'}},"
            + "  {'class':'StringDeviceInfo','uid':'mode'},"
            + "  {'class':'StringDeviceInfo','uid':'lamp','dynamicVisibilityRules':{'rules':["
            + "    {'targetUid':'mode','visibilityCondition':'EQUALS','targetValue':'off','visibilityAction':'HIDE'}]}},"
            + "  {'class':'StringDeviceInfo','uid':'german','dynamicVisibilityRules':{'defaultHidden':true,'rules':["
            + "    {'visibilityCondition':'APP_LANGUAGE','targetValue':'DE','visibilityAction':'SHOW'}]}}]}]}}";

    private AppConfig config;

    @Before
    public void setUp() {
        ControllerRegistry.clear();
        GlobalContext.sessionManager = null;
        // The quote swap must come before fromString, since the single-quoted text is not valid
        // JSON.
        config = (AppConfig) new ConfigLoader().fromString(CONFIG.replace('\'', '"'));
        GlobalContext.themeStore = config;
        HouseBuilder.build(config);
        TestSessions.logIn(null);
    }

    @After
    public void tearDown() {
        GlobalContext.sessionManager = null;
        GlobalContext.themeStore = null;
        GlobalContext.roles = null;
        GlobalContext.primaryApiClient = null;
    }

    private static AbstractDevice device(String uid) {
        return GlobalContext.sessionManager.findDeviceByUid(uid);
    }

    @Test
    public void rolesGrantReadAndWriteAccess() {
        assertTrue(RoleAccess.canRead(device("boiler")));      // guests get the config's READ_ONLY
        assertTrue(device("boiler").isReadOnly());
        // The device's own 'everyone' NONE entry wins over the config-wide READ_ONLY default.
        assertFalse(RoleAccess.canRead(device("secret")));

        TestSessions.logIn((RoleInfo) config.roles.findChildById("installer"));
        assertTrue(RoleAccess.canRead(device("boiler")));
        // Boiler's explicit installer entry raises the installer to READ_WRITE.
        assertFalse(device("boiler").isReadOnly());
        assertFalse(RoleAccess.canRead(device("mode")));       // the installer's default is NONE
    }

    @Test
    public void visibilityRulesFollowValuesAndLanguage() {
        StringValue mode = (StringValue) device("mode");
        // Updating the watched device's value re-evaluates lamp's EQUALS rule with no further
        // call.
        mode.updateValue("on");
        assertTrue(device("lamp").isActive());
        mode.updateValue("off");
        assertFalse(device("lamp").isActive());

        // The test sets primaryApiClient to a Language for german's APP_LANGUAGE rule.
        GlobalContext.primaryApiClient = Language.EN;
        // The language switch is followed by an explicit fireVisibilityChange, so german's rule is
        // evaluated against the new language.
        device("german").fireVisibilityChange();
        assertFalse(device("german").isActive());
        GlobalContext.primaryApiClient = Language.DE;
        device("german").fireVisibilityChange();
        assertTrue(device("german").isActive());
    }
}
