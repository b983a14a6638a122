/*
 * Hosts a settings page as a SettingsFragment, chosen by the intent's "screen" extra, which names
 * a page class and defaults to MainSettings. The app locale is applied in attachBaseContext.
 * onCreate then themes the window and sets up a toolbar whose title is a fading TextSwitcher. It
 * loads the page registry and adds the fragment unless one with that tag already exists. Options
 * menu building and item handling go to menuController, which is a MinimalMenu unless it was set
 * before onCreate. The hardware menu key opens the toolbar overflow.
 */
package eu.ixmero.app.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import eu.ixmero.app.R;
import eu.ixmero.app.android.topology.SettingsFragment;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.menu.MinimalMenu;
import eu.ixmero.app.android.menu.OptionsMenu;
import eu.ixmero.app.android.settings2.MainSettings;
import eu.ixmero.app.android.settings2.PageRegistry;
import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public class SettingsActivity extends DisplayActivity {

    protected OptionsMenu menuController;
    private TextSwitcher titleSwitcher;
    private CharSequence title;
    Toolbar toolbar;

    private SettingsFragment fragment;

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context before any resources are read, so strings and layouts resolve in
        // the app language.
        super.attachBaseContext(LanguageManager.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle ignoredSavedInstanceState) {
        AppLog.log(Level.INFO, "Settings Activity UI starting");

        // Start without restoring saved state
        super.onCreate(null);

        if (DeviceNetworkUtils.isChromium()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        String screen = getIntent().getStringExtra("screen");

        // Only the default main page requires GlobalContext to be ready with a theme store; an
        // explicit screen extra skips this check.
        if (screen == null) {
            screen = MainSettings.class.getName();

            if (!GlobalContext.ready || GlobalContext.themeStore == null) {
                AppLog.fatal("GlobalContext is not ready, restarting", new Throwable("GC not ready"));
                // Submits the restart runnable through CloudLogs and returns before
                // setContentView, so no layout, toolbar or fragment is created for this instance.
                CloudLogs.submit(SettingsActivityRunnable.create(this));
                return;
            }
        }

        ThemeManager.init(this);
        ThemeManager.applyActivityTheme(this);
        if (GlobalContext.ready) {
            ThemeManager.applyActivityWindowColors(this);
        } else {
            ThemeManager.applyActivityTaskColors(this);
        }

        // In local mode the window is made full screen.
        if (GlobalContext.isLocal()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_settings);

        ViewUtils.enableHardwareLayer(findViewById(android.R.id.content));

        //noinspection ConstantConditions
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A value already assigned to menuController before this point is kept; only otherwise is
        // MinimalMenu used.
        if (menuController == null) {
            menuController = new MinimalMenu(this);
        }

        // Page definitions for the chosen screen are loaded before the fragment is created or
        // looked up.
        PageRegistry.loadPages(this, screen);

        // The screen name doubles as the fragment tag, so an existing fragment with that tag is
        // reused instead of being added a second time.
        if (getSupportFragmentManager().findFragmentByTag(screen) == null) {
            fragment = SettingsFragment.newInstance(screen);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, fragment, screen)
                    .commit();
        } else {
            fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(screen);
        }

        // title caches the text currently shown, so onTitleChanged only updates the switcher on a
        // real change.
        title = getTitle();

        titleSwitcher = new TextSwitcher(toolbar.getContext());
        titleSwitcher.setFactory(SettingsActivityViewFactory.create(this));

        titleSwitcher.setCurrentText(title);
        actionBar.setCustomView(titleSwitcher);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        int padding = DisplayUtils.dimenToPixels(this, 16.0F, TypedValue.COMPLEX_UNIT_DIP);

        // The margins are changed in place on the layout params that setCustomView gave the
        // switcher; they are read only after that call.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleSwitcher.getLayoutParams();
        params.leftMargin = padding;
        params.rightMargin = padding;

        // Title changes cross-fade, because setCurrentText is animated through these in and out
        // animations.
        titleSwitcher.setInAnimation(this, R.anim.abc_fade_in);
        titleSwitcher.setOutAnimation(this, R.anim.abc_fade_out);

        ThemeManager.styleToolbar(toolbar);
    }

    static void restartApplication(SettingsActivity activity) {
        AppRestarter.restartApp(activity);
    }

    /**
     * Uses the toolbar's context so the text picks up the toolbar theme rather than the
     * activity's, styled as an action bar title.
     */
    static View createTitleView(SettingsActivity activity) {
        TextView titleView = new AppCompatTextView(activity.toolbar.getContext());
        titleView.setTextAppearance(titleView.getContext(), R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        return titleView;
    }

    @Override
    public void onTitleChanged(CharSequence text, int color) {
        super.onTitleChanged(text, color);
        // The null-safe compare skips identical titles. titleSwitcher is null until onCreate
        // builds it, so title changes before then are only cached.
        if (!org.apache.commons.lang3.ObjectUtils.equals(title, text)) {
            title = text;
            if (titleSwitcher != null) {
                titleSwitcher.setCurrentText(text);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu's content, and whether it is shown at all, come from
        // menuController.populateMenu.
        return menuController.populateMenu(menu, getMenuInflater());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menuController sees each item first; items it does not handle fall through to the
        // default handling.
        return menuController.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the toolbar overflow and is consumed; all other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toolbar.showOverflowMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
