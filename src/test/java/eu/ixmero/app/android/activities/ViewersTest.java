package eu.ixmero.app.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DeepLinkUtils;
import eu.ixmero.context.GlobalContext;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The PDF viewer takes the file it is given and closes from its icon, the web view loads its
 * page in the app's language and answers the page's JS bridge, and a config link opens the
 * launcher on that config.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    @After
    public void tearDown() {
        GlobalContext.messageCallback = null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void pdfViewerShowsTheFileAndCloses() throws Exception {
        // as the launcher does at start (PdfActivity opens from its EULA screen)
        ThemeManager.init(app());
        File file = File.createTempFile("eula", ".pdf");
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class,
                new Intent(app(), PdfActivity.class).putExtra("file", file.getAbsolutePath())).setup().get();
        // the view has loaded the file (the pages themselves need Android's PDF engine)
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());
        ((ViewGroup) activity.findViewById(R.id.close_icon_layout)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewLoadsThePageAndAnswersItsBridge() throws Exception {
        ThemeManager.init(app());
        String url = "https://ots.example/PWDforgotten/";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("url", url)).setup().get();
        WebView web = activity.findViewById(R.id.web);
        String language = LanguageManager.getAppLanguage().locale;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(language, shadowOf(web).getLastAdditionalHttpHeaders().get("X-Ixmero-Language"));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        Object bridge = shadowOf(web).getJavascriptInterface("Ixmero");
        assertEquals(language, bridge.getClass().getMethod("getLanguage").invoke(bridge));
        List<String> notified = new ArrayList<>();
        GlobalContext.messageCallback = message -> {
            notified.add(message);
            return null;
        };
        Method closeAndNotify = bridge.getClass().getMethod("closeAndNotify", String.class, boolean.class);
        // a message that keeps the page open is shown to the user
        closeAndNotify.invoke(bridge, "Check your mail", false);
        ShadowLooper.idleMainLooper();
        assertEquals("Check your mail", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(activity.isFinishing());
        // one that closes it goes to the app
        closeAndNotify.invoke(bridge, "Registered", true);
        assertTrue(activity.isFinishing());
        assertEquals(List.of("Registered"), notified);
    }

    @Test
    public void configLinkOpensTheLauncher() {
        String link = DeepLinkUtils.buildConfigLink(app(), "ab12cd34ef56");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app().getPackageManager().resolveActivity(view, 0);
        assertEquals(LauncherActivity.class.getName(), handler.activityInfo.name);
        assertEquals("C-AB12-CD34-EF56", DeepLinkUtils.parseConfigId(app(), link));
    }
}
