/*
 * Fragment that shows one settings page. newInstance stores the page's class name in the
 * arguments. onCreateView looks that name up in PageRegistry, sets the activity title from the
 * page and adds the page to the layout, falling back to a new MainSettings for an unknown name.
 * Pause and resume are passed on to the shown page.
 */
package eu.ixmero.app.android.topology;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.settings2.BasePage;
import eu.ixmero.app.android.settings2.MainSettings;
import eu.ixmero.app.android.settings2.PageRegistry;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.util.AppLog;

public class SettingsFragment extends Fragment
{
    private BasePage currentScreen;

    /**
     * Factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of SettingsFragment.
     */
    public static SettingsFragment newInstance(String className)
    {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        // Read back in onCreateView; when the key is absent there, MainSettings' class name is
        // used.
        args.putString("screen", className);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ViewUtils.enableHardwareLayer(view);

        view.setBackgroundColor(ThemeManager.getBackgroundColor());

        ViewGroup layout = (ViewGroup) view.findViewById(R.id.settings_layout);

        String screenName = getArguments().getString("screen", MainSettings.class.getName());
        currentScreen = PageRegistry.getPage(screenName);
        // A name the registry does not resolve is logged and replaced by a fresh MainSettings
        // built on the fragment's context.
        if (currentScreen == null) {
            AppLog.warn("Invalid settings screen name " + screenName);
            currentScreen = new MainSettings(getContext());
        }

        getActivity().setTitle(currentScreen.getTitle());

        // A view can have only one parent and addView throws otherwise, so a page still attached
        // elsewhere is detached first.
        if (currentScreen.getParent() != null)
            ((ViewGroup) currentScreen.getParent()).removeView(currentScreen);

        layout.addView(currentScreen);
        return view;
    }

    @Override public void onPause()
    {
        super.onPause();
        // The null check covers a pause that comes before onCreateView has assigned a page.
        if (currentScreen != null)
            currentScreen.onPause();
    }

    @Override public void onResume()
    {
        super.onResume();
        if (currentScreen != null)
            currentScreen.onResume();
    }
}
