/*
 * Robolectric tests that drive the launcher through the OTS account flow against a StandIn server.
 * The server runs on a temporary folder that holds one config file and an ots.json user table.
 * Setup points the "ixmero.loopback" system property at the StandIn's cloud port and switches
 * GlobalContext.lastConfigId and CustomerConfig.customerFlagEnabled to the customer edition.
 * Teardown restores all three and clears the global context, so the process-wide state after each
 * test matches the state before it. The helpers open the web view the launcher started, reach the
 * manual registration page and fill the login form; the tests then check the JavaScript bridge,
 * link routing, and both refused and accepted logins.
 */
package eu.ixmero.app.android.launcher;

import static eu.ixmero.TestSessions.findText;
import static eu.ixmero.TestSessions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import eu.ixmero.TestSessions;
import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.activities.WebViewActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.functional.Supplier;
import eu.ixmero.standin.StandIn;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * In the edition with OTS accounts, a launcher without configs and account asks to log in or
 * register; the account pages open in the web view, a wrong password is refused by the stand-in's
 * OTS, and a login stores the account and lists its plants.
 */
@RunWith(RobolectricTestRunner.class)
public class OtsAccountTest {
    /**
     * Written with single quotes so it reads inline; each one is swapped for a double quote before
     * writing, which gives valid JSON. It is stored as configs/C-AB12-CD34-EF56.json, the same id
     * as the plant's configID in OTS.
     */
    private static final String CONFIG = "{'version':2,"
            + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','name':'Rooms','children':["
            + "  {'class':'AnalogDeviceInfo','uid':'temp','name':'Temperature'}]}}";
    /**
     * One user whose only plant points at the config above; the siteID S1 and the display name are
     * what the login test expects to see afterwards.
     */
    private static final String OTS = "{'users':{'anna@example.com':{'password':'heat-pump-1',"
            + "'plants':[{'configID':'C-AB12-CD34-EF56','siteID':'S1','displayName':'Holiday house'}]}}}";

    private StandIn standIn;
    private String loopback;
    private String edition;
    private boolean flag;

    @Before
    public void startStandIn() throws Exception {
        TestSessions.freshConfigStore();
        File folder = Files.createTempDirectory("standin").toFile();
        // Files.write does not create parent directories, so without this the config write would
        // throw NoSuchFileException.
        new File(folder, "configs").mkdirs();
        Files.write(new File(folder, "configs/C-AB12-CD34-EF56.json").toPath(),
                CONFIG.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "ots.json").toPath(), OTS.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        loopback = System.getProperty("ixmero.loopback");
        // The port is only read after start, and only this property is changed here; the previous
        // value was saved just above.
        System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        // the edition with OTS accounts
        edition = GlobalContext.lastConfigId;
        // Both globals are saved before they are overwritten; the launcher tests depend on the
        // edition being switched before any activity is built.
        flag = CustomerConfig.customerFlagEnabled;
        GlobalContext.lastConfigId = Customer.OCHSNER.id;
        CustomerConfig.customerFlagEnabled = true;
    }

    @After
    public void stopStandIn() {
        GlobalContext.lastConfigId = edition;
        CustomerConfig.customerFlagEnabled = flag;
        // Runs after the globals are restored, so the next test starts without this test's login.
        ConfigUtils.clearGlobalContext();
        System.setProperty("ixmero.loopback", loopback);
        standIn.stop();
    }

    /** Opens the web view the launcher started and returns the address it loads. */
    private static String openedPage(LauncherActivity activity) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
        // the next start; the assert makes sure the launcher opened the web view and not some
        // other activity.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Building the WebViewActivity with the launcher's intent makes it load the page, and the
        // shadow WebView records that address.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return Shadows.shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
    }

    /** Opens the manual registration page from a fresh launcher, as the user does. */
    private static WebViewActivity openRegistrationPage() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling after setup and after each click runs posted screen changes, so the next findText
        // sees the new screen.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        findText(decor, activity.getString(R.string.register)).performClick();
        ShadowLooper.idleMainLooper();
        findText(decor, activity.getString(R.string.manually)).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Does not wait for the result; callers poll with waitFor because the login answer arrives
     * asynchronously.
     */
    private static void logIn(LauncherActivity activity, String email, String password) {
        LauncherScreen screen = activity.currentScreen();
        EditText[] fields = new EditText[2];
        // i walks the screen's rows and n counts the fields found, so the first field is taken as
        // the email and the second as the password.
        for (int i = 0, n = 0; i < screen.getChildCount(); i++) {
            // Each row is a ViewGroup whose first child may hold an R.id.edittext; rows without
            // one give null and are skipped.
            View field = ((ViewGroup) screen.getChildAt(i)).getChildAt(0).findViewById(R.id.edittext);
            if (field != null) {
                fields[n++] = (EditText) field;
            }
        }
        fields[0].setText(email);
        fields[1].setText(password);
        findText(activity.getWindow().getDecorView(), activity.getString(R.string.log_in)).performClick();
    }

    @Test
    public void registrationPageMessageShowsInTheLauncher() throws Exception {
        WebViewActivity web = openRegistrationPage();

        // the page calls the app's JavaScript bridge: it closes and the launcher shows its message
        Object bridge = Shadows.shadowOf((WebView) web.findViewById(R.id.web)).getJavascriptInterface("Ixmero");
        Method closeAndNotify = bridge.getClass().getMethod("closeAndNotify", String.class, boolean.class);
        // The bridge's class need not be public, and setAccessible lets invoke succeed in that
        // case.
        closeAndNotify.setAccessible(true);
        closeAndNotify.invoke(bridge, "Registration received", true);
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
        assertEquals("Registration received", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkToAnotherHostOpensOutsideTheWebView() throws Exception {
        WebViewActivity web = openRegistrationPage();
        WebView view = web.findViewById(R.id.web);
        // The page loaded at this point is kept so the test can show that the foreign link leaves
        // it unchanged.
        String page = Shadows.shadowOf(view).getLastLoadedUrl();

        // a link to a foreign host is not loaded in the view but goes to the browser
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/page");
        assertEquals(page, Shadows.shadowOf(view).getLastLoadedUrl());
        Intent browser = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/page", browser.getDataString());

        // a link on the page's own host still loads in the view
        String next = page.substring(0, page.lastIndexOf('/')) + "/PWDforgotten/";
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next);
        assertEquals(next, Shadows.shadowOf(view).getLastLoadedUrl());
        // null means no browser intent was queued for the own-host link.
        assertNull(Shadows.shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void registerForgottenPasswordAndLogInAgainstTheOts() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // With no configs and no account stored, the launcher starts on the OTS init screen.
        assertTrue(activity.currentScreen() instanceof OtsInitScreen);

        // registration opens the OTS registration page in the web view
        findText(decor, activity.getString(R.string.register)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentScreen() instanceof OtsActivationSelectScreen);
        findText(decor, activity.getString(R.string.manually)).performClick();
        assertTrue(openedPage(activity).endsWith("/RegistrationPage"));
        // Going back and idling returns from the activation choice before the login button is
        // looked up.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // the login form: forgotten password opens its page, a wrong password is refused
        findText(decor, activity.getString(R.string.log_in)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentScreen() instanceof OtsLoginScreen);
        findText(decor, activity.getString(R.string.password_forgotten)).performClick();
        assertTrue(openedPage(activity).endsWith("/PWDforgotten/"));
        logIn(activity, "anna@example.com", "wrong");
        // 401 is the HTTP status for refused credentials; the toast carries it once the OTS answer
        // arrives.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("401"));
        // The form is still shown after the refusal, and no user has been stored.
        waitFor(() -> findText(decor, activity.getString(R.string.password_forgotten)) != null);
        assertNull(ConfigUtils.getOtsUser());

        // the right password stores the account and the list shows its plant
        logIn(activity, "anna@example.com", "heat-pump-1");
        // The plant's display name from ots.json appears only once the login has stored the
        // account and the list is filled.
        waitFor(() -> findText(decor, "Holiday house") != null);
        assertTrue(activity.currentScreen() instanceof ConfigListScreen);
        assertEquals("anna@example.com", ConfigUtils.getOtsUser());
        // The test expects configID "C-AB12-CD34-EF56" to be kept as "ab12cd34ef56": the leading
        // "C-" and the dashes are dropped and the letters are lower-cased.
        assertTrue(ConfigUtils.hasConfigId("ab12cd34ef56"));
        assertEquals("S1", ConfigUtils.getOtsSiteId("ab12cd34ef56"));
        assertNotNull(findText(decor, activity.getString(R.string.log_out)));
    }
}
