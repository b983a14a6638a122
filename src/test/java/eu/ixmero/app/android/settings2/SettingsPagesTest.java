package eu.ixmero.app.android.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.SettingsActivity;
import eu.ixmero.app.android.settings.SettingsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J15: a settings page opened by SettingsActivity shows its rows, and a link row opens the page
 * registered under its key (About, then Libraries and data).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Test
    public void aboutPageLinksToTheLicences() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("screen", AboutSettingsPage.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        BasePage about = PageRegistry.getPage(AboutSettingsPage.class.getName());
        assertEquals("v2.23.6", about.getSettingsItems().get(0).getSummaryView().getText().toString());
        SettingsItem libraries = about.getSettingsItems().get(1);
        assertEquals(activity.getString(R.string.libraries_and_data), libraries.getNameView().getText().toString());

        libraries.performClick();
        ShadowLooper.idleMainLooper();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        BasePage licences = PageRegistry.getPage(LicensesPage.class.getName());
        assertTrue(licences.getParent() != null && shown.getView().findViewById(R.id.settings_layout) == licences.getParent());
        assertEquals(activity.getString(R.string.libraries_and_data), activity.getTitle().toString());
        boolean okHttp = false;
        for (SettingsItem item : licences.getSettingsItems()) {
            okHttp |= item.getNameView().getText().toString().equals("OkHttp");
        }
        assertTrue(okHttp);
    }
}
