/*
 * Settings row that opens a sub-screen. It shows an icon, title and summary fixed at construction,
 * and a click replaces the main content with a SettingsFragment for its sub-screen tag. The three
 * constructors differ only in whether icon and title are given as a resource id or as text; the
 * unused form is left at 0, empty or null.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import eu.ixmero.app.R;
import eu.ixmero.app.android.topology.SettingsFragment;
import eu.ixmero.util.AppLog;

public class LinkPreference extends SettingsItem {
    /**
     * This is 0 when the title is given as text, which getTitleString then returns.
     */
    private final int titleResource;
    private final String titleText;
    private final String summary;
    private final String iconName;
    private final int icon;
    /**
     * Passed to the new fragment and also used as its fragment tag and back-stack entry name.
     */
    private final String subscreenTag;

    public LinkPreference(Context context, int icon, int titleResource, String summary, String subscreenTag) {
        super(context);

        this.icon = icon;
        this.iconName = null;
        this.titleResource = titleResource;
        this.titleText = "";
        this.summary = summary;
        this.subscreenTag = subscreenTag;
    }

    public LinkPreference(Context context, int icon, String titleText, String summary, String subscreenTag) {
        super(context);

        this.icon = icon;
        this.iconName = null;
        this.titleResource = 0;
        this.titleText = titleText;
        this.summary = summary;
        this.subscreenTag = subscreenTag;
    }

    public LinkPreference(Context context, String iconName, String titleText, String summary, String subscreenTag) {
        super(context);

        this.icon = 0;
        this.iconName = iconName;
        this.titleResource = 0;
        this.titleText = titleText;
        this.summary = summary;
        this.subscreenTag = subscreenTag;
    }

    @Override
    public String getIcon() {
        return this.iconName;
    }

    @Override
    public int getIconResource() {
        return this.icon;
    }

    @Override
    public int getTitleResource() {
        return this.titleResource;
    }

    @Override
    public String getTitleString() {
        return this.titleText;
    }

    @Override
    public String getSummary() {
        return this.summary;
    }

    @Override
    public void onClick(View view) {
        if (this.subscreenTag == null) {
            return;
        }

        try {
            // Only an AppCompatActivity context has the support fragment manager used here; with
            // any other context the click does nothing.
            if (getContext() instanceof AppCompatActivity) {
                SettingsFragment fragment = SettingsFragment.newInstance(this.subscreenTag);
                // Adding the transaction to the back stack lets Back return to the previous
                // settings screen.
                FragmentTransaction ft = ((AppCompatActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.content, fragment, this.subscreenTag)
                        .addToBackStack(this.subscreenTag);
                ft.commit();
            }
        } catch (Exception e) {
            AppLog.error("Could not open subscreen " + this.subscreenTag, e);
        }
    }
}
