/*
 * Hosts the main screen: a tabbed pager of screen fragments, an optional dot row, a side drawer,
 * and "floating" screens that temporarily replace the pager in a separate container. onCreate
 * builds the views from theme settings, hooks pollers, controllers and receivers, and calls
 * setupDrawer, which fills the drawer from menu classes, alarm entries and floating groups. A
 * static instance lets the many static helpers, which are invoked from small runnables and
 * listeners, reach the live activity, so they assume onCreate got past its readiness check.
 * onResume and onPause pair up registration of receivers, sensors, pollers and the job callback,
 * and persist the last selected tab per configuration.
 */
package eu.ixmero.app.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.caverock.androidsvg.SVGExternalFileResolver;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.ConnectionChangeReceiver;
import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.managers.UpdateManager;
import eu.ixmero.app.android.managers.WeatherRefresher;
import eu.ixmero.app.android.menu.items.BaseMenuItem;
import eu.ixmero.app.android.menu.items.CheckUpdatesMenuItem;
import eu.ixmero.app.android.menu.items.ConnectionStatusMenuItem;
import eu.ixmero.app.android.menu.items.ExitMenuItem;
import eu.ixmero.app.android.menu.items.FeedbackMenuItem;
import eu.ixmero.app.android.menu.items.HmiWebMenuItem;
import eu.ixmero.app.android.menu.items.RestartMenuItem;
import eu.ixmero.app.android.menu.items.SettingsMenuItem;
import eu.ixmero.app.android.settings.AvailableItemsPreference;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ColorUtil;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.support.WaitDialogTask;
import eu.ixmero.app.android.topology.GroupPagerAdapter;
import eu.ixmero.app.android.topology.TopologyFragment;
import eu.ixmero.app.android.views.IxmeroImageView;
import eu.ixmero.app.android.views.LinearLayoutViewLifeCycle;
import eu.ixmero.app.android.views.SvgPictureView;
import eu.ixmero.bundle.AlarmConfig;
import eu.ixmero.bundle.Theme;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.menu.entries.AlarmBellEntry;
import eu.ixmero.menu.entries.AlarmCountEntry;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.ft12.ConnectionMonitor;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.poller.Poller;
import eu.ixmero.poller.PollerDatabase;
import eu.ixmero.resourcemanagment.ResourceCache;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.util.RoleAccess;
import eu.ixmero.value.LongValue;
import eu.ixmero.widget.ControllerWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Level;

/**
 * The static helpers below take the activity as a parameter or read instance, so callbacks created
 * elsewhere can act on this screen without holding their own UI state.
 */
public class MainActivity extends DisplayActivity {
	static {
		// Runs once, when the class is first loaded, before any activity object exists.
		AppLog.log(Level.INFO, "Main Activity static starting");
	}

	/**
	 * Set in onCreate only after the readiness check passes, so it stays null if startup is
	 * aborted. Static helpers such as getTabCount and selectTab treat null as "no screen yet".
	 */
	static MainActivity instance = null;

	private Toolbar toolbar;
	public GroupPagerAdapter pagerAdapter;
	public ViewPager viewPager;
	TabLayout tabLayout;
	/**
	 * Last page reported by onPageSelected; refreshTabs uses it to move the pager back to the same
	 * fragment if the adapter's page order changed.
	 */
	Fragment currentFragment;

	com.mikepenz.materialdrawer.Drawer drawer;

	/**
	 * True between a first back press and the timer that clears it; a second back press while it
	 * is set finishes the app.
	 */
	boolean backPressPending;

	private SensorManager sensorManager;
	private Sensor proximitySensor;
	/**
	 * resumed and pluggedIn together decide in updateProximityListener whether the proximity
	 * listener is registered.
	 */
	private boolean resumed;
	private boolean pluggedIn;
	/**
	 * Static so a restart request survives independently of any activity object; consumed once in
	 * onResume.
	 */
	private static boolean restartPending;

	/**
	 * Makes the alarm notification a one-shot: compareAndSet in the alarm META listener only wins
	 * while this is false, and resetAlarmFlag re-arms it.
	 */
	AtomicBoolean alarmNotified = new AtomicBoolean(false);
	/**
	 * Volatile because it is written in onResume and onPause on the UI thread and may be read from
	 * other threads.
	 */
	public volatile boolean active;
	/**
	 * True while the floating container replaces the pager; guarded by the synchronized show and
	 * hide methods.
	 */
	public boolean floatingShown;

	private IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	private ProximityListener proximityListener = new ProximityListener();
	private PowerReceiver powerReceiver = new PowerReceiver();

	private IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	private ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver();

	/**
	 * Also used as the lock for rebuilding the drawer, so the list is never read by
	 * rebuildDrawerItems while the refreshable is refilling it.
	 */
	final List<com.mikepenz.materialdrawer.model.SecondaryDrawerItem> floatingItems = new ArrayList<>();
	com.mikepenz.materialdrawer.model.DividerDrawerItem floatingSeparator = new com.mikepenz.materialdrawer.model.DividerDrawerItem();

	/**
	 * Fixed menu entries built once in setupDrawer; they always follow the floating items and
	 * separator in the drawer.
	 */
	List<com.mikepenz.materialdrawer.model.SecondaryDrawerItem> menuItems = new ArrayList<>();

	private ResourceCache resourceManager;

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Prefers navigating within the pager: it scans every page for a TopologyFragment whose
	 * options carry the group's UID (null-safe comparison), closes any floating screen and
	 * animates to that page. Only if no page matches is the group opened as a floating screen.
	 * Example: pages [A, B, C] with B showing group "g2"; selectScreen(g2) lands on index 1.
	 */
	public final void selectScreen(DeviceGroup group) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			Fragment fragment = pagerAdapter.getItem(i);
			if (fragment instanceof TopologyFragment) {
				String uid = group.getGroupInfo().getUid();
				TopologyFragment topologyFragment = (TopologyFragment) fragment;
				topologyFragment.getOptions();
				if (org.apache.commons.lang3.ObjectUtils.equals(uid,
						topologyFragment.options != null ? topologyFragment.options.groupUID : null)) {
					hideFloatingScreen();
					viewPager.setCurrentItem(i, true);
					return;
				}
			}
		}

		showFloatingScreen(group);
	}

	@Override
	public void attachBaseContext(Context base) {
		// The locale is applied to the base context before anything else, so resources resolved
		// later use the chosen language. Each following call maps an English key to a string
		// resource.
		super.attachBaseContext(LanguageManager.applyLocale(base));
		LanguageManager.addTranslation(this, "Links", R.string.links);
		LanguageManager.addTranslation(this, "Weather", R.string.weather);
		LanguageManager.addTranslation(this, "Favorites", R.string.favorites);
		LanguageManager.addTranslation(this, "Presets", R.string.presets);
		LanguageManager.addTranslation(this, "Alarms", R.string.alarms);
		LanguageManager.addTranslation(this, "Config ID", R.string.config_id);
		LanguageManager.addTranslation(this, "Config Version", R.string.config_version);
		// All five keys share one resource; the suffix argument appends " 1" to " 5" so they still
		// render as distinct labels.
		LanguageManager.addTranslationWithSuffix(this, "Config Info 1", R.string.config_info, null, " 1");
		LanguageManager.addTranslationWithSuffix(this, "Config Info 2", R.string.config_info, null, " 2");
		LanguageManager.addTranslationWithSuffix(this, "Config Info 3", R.string.config_info, null, " 3");
		LanguageManager.addTranslationWithSuffix(this, "Config Info 4", R.string.config_info, null, " 4");
		LanguageManager.addTranslationWithSuffix(this, "Config Info 5", R.string.config_info, null, " 5");
		LanguageManager.addTranslation(this, "Back", R.string.back);
		LanguageManager.addTranslation(this, "Users and roles", R.string.users_and_roles);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		long now = System.currentTimeMillis();
		AppLog.log(Level.INFO, "Main Activity UI starting");
		// Passes null instead of the saved state, so the framework restores nothing and the UI is
		// always rebuilt from current global state.
		super.onCreate(null);

		// Startup aborts here before instance is set, so no view, receiver or poller listener is
		// created; the submitted task runs through the log submission queue.
		if (!GlobalContext.ready || GlobalContext.themeStore == null ||
				GlobalContext.configId == null) {
			AppLog.fatal("GlobalContext is not ready, restarting", new Throwable("GC not ready"));
			CloudLogs.submit(MainStartTask.create(this));
			return;
		}

		// Must come before updatePageDots below, which counts tabs through the static instance;
		// with instance still null it would see zero tabs and hide the dots.
		instance = this;
		resourceManager = ResourceCache.getInstance(getFilesDir(), GlobalContext.configId);

		// On platforms matched by this check the screen is kept on for the activity's whole life,
		// and the proximity and battery handling in onResume and onPause is skipped.
		if (DeviceNetworkUtils.isChromium()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		ThemeManager.init(this);
		ThemeManager.applyActivityTheme(this);
		if (GlobalContext.isLocal()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
		setContentView(R.layout.activity_main);

		ViewUtils.enableHardwareLayer(findViewById(android.R.id.content));

		getWindow().setBackgroundDrawable(new ColorDrawable(ThemeManager.getBackgroundColor()));

		AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
		// The app bar is hidden only for the GONE tab style; NO_TABS keeps it visible so the
		// optional tab bar image below can show.
		appBarLayout.setVisibility(ThemeManager.getTabBarVisibility() == Theme.TabBarStyle.GONE ?
					View.GONE : View.VISIBLE);
		if (ThemeManager.getTabBarVisibility() == Theme.TabBarStyle.NO_TABS && ThemeManager.getTabBarImage() != null && !ThemeManager.getTabBarImage().isEmpty()) {
			IxmeroImageView imageView = findViewById(R.id.tab_bar_image_view);
			imageView.setSize(TopologyInfo.Size.BEST_FIT);
			imageView.setImage(ThemeManager.getTabBarImage());
			imageView.setVisibility(View.VISIBLE);
			// The 50 dp right padding is converted to pixels for the current display density.
			imageView.setPadding(0, 0, DisplayUtils.dimenToPixels(this, 50, TypedValue.COMPLEX_UNIT_DIP), 0);
		}

		FloatingActionButton fab = findViewById(R.id.floating_action_button);
		// The floating action button is the way to reach the menu when the theme hides the tab
		// bar, so its visibility is the opposite of the tab bar's.
		fab.setVisibility(ThemeManager.shouldHideTabBar() ? View.VISIBLE : View.GONE);
		fab.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.menu, getTheme()));
		ThemeManager.styleFloatingButton(fab);
		fab.setOnClickListener(MainSettingsClickListener.create(this));

		LinearLayout iconLayout = findViewById(R.id.toolbar_icon_layout);
		SvgPictureView iconView = new SvgPictureView(this);
		iconView.setImageDrawable(ImageCache.loadResource(this, R.raw.menu));
		ThemeManager.tintImageView(iconView);
		iconLayout.addView(iconView);
		iconLayout.setOnClickListener(MainActivityRefreshClick.create(this));

		LinearLayout iconLayoutBack = findViewById(R.id.toolbar_back_layout);
		// The back icon starts hidden; the floating screen methods swap it with the menu icon and
		// hideFloatingScreen swaps them back.
		iconLayoutBack.setVisibility(View.GONE);
		SvgPictureView iconViewBack = new SvgPictureView(this);
		iconViewBack.setImageDrawable(ImageCache.loadResource(this, R.raw.backburger));
		ThemeManager.tintImageView(iconViewBack);
		iconLayoutBack.addView(iconViewBack);
		iconLayoutBack.setOnClickListener(MainActivityBackClick.create(this));

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Title and custom views are disabled so the toolbar shows only the icon layouts and image
		// from the layout file.
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setBackgroundColor(ThemeManager.getActionBarPassiveColor());

		pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager(), this);
		viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// Keeps every page's fragment alive instead of only the neighbours of the current page, so
		// switching tabs never recreates a screen.
		viewPager.setOffscreenPageLimit(Integer.MAX_VALUE);

		tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setBackgroundColor(ThemeManager.getActionBarPassiveColor());
		tabLayout.setTabTextColors(ThemeManager.getActionBarPassiveIconColor(), ThemeManager.getActionBarActiveIconColor());
		// Null makes refreshTabs read the orientation from the current resources.
		refreshTabs(null);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Highlights whichever page covers more than half the screen during a swipe.
				// Example: position 2 with offset 0.3 selects tab 2; offset 0.7 selects tab 3. At
				// exactly 0.5 both tabs 2 and 3 meet a condition and are tinted as selected.
				for (int i = 0; i < tabLayout.getTabCount(); i++) {
					TabLayout.Tab tab = tabLayout.getTabAt(i);
					if (i == position && positionOffset <= 0.5 || i == position + 1 && positionOffset >= 0.5) {
						ThemeManager.tintSelectedTab(tab);
						setDotSelected(MainActivity.this, i, true);
					} else {
						ThemeManager.tintUnselectedTab(tab);
						setDotSelected(MainActivity.this, i, false);
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				// The work is started on a new thread so it does not block the page change on the
				// UI thread.
				new Thread(SharedInitRunnable.create(), "Fixed screen onPageSelected").start();
				currentFragment = pagerAdapter.getItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Builds the drawer before the dots, and both after the pager is set up, since the
		// drawer's floating items and the dot count depend on the loaded session.
		setupDrawer();
		updatePageDots();

		ThemeManager.applyActivityWindowColors(this);
		ThemeManager.applyWarningHeaders(findViewById(android.R.id.content));
		if (!GlobalContext.localMode) {
			// The periodic update check runs only outside local mode.
			UpdateManager.startPeriodicUpdateCheck(this);
		}

		ConnectionMonitor.start();

		for (Poller poller : PollerDatabase.getAll()) {
			try {
				// Each poller gets its own listener; a failure on one is logged and does not stop
				// the others.
				poller.addListenerAndFire(new MainEventListener(this), true);
			} catch (Exception ex) {
				AppLog.warn(ex);
			}
		}

		// Only controllers whose stored init state is INITIALIZED and whose stored connection
		// choice is BOTH are switched to automatic connection type; all others keep their current
		// setting.
		for (Controller ch : ControllerRegistry.getAllControllers()) {
			if (ConfigUtils.getControllerInitStatus(ch.getInfo().getUid())
					== Controller.InitState.INITIALIZED) {
				if (ConfigUtils.getConnectionSelection(ch.getInfo().getUid())
						== ConnectionSelection.BOTH) {
					ch.setAutoConnectionType(true);
				}
			}
		}

		try {
			// Paired with the unregister call in onDestroy, so the connectivity receiver lives for
			// the whole activity, unlike the battery receiver which follows resume and pause.
			registerReceiver(connectionReceiver, connectivityFilter);
		} catch (Exception e) {
			AppLog.warn("Could not register connection change receiver", e);
		}

		try {
			// Looks for at least one enabled device of the two content types; if none exist, the
			// item selection preference is opened so the user can pick content. A
			// non-AbstractDevice element would fail the cast and is caught by the catch below.
			boolean hasDevContent = false;
			for (Object item : org.apache.commons.collections4.IteratorUtils.asIterable(GlobalContext.sessionManager.iterator())) {
				AbstractDevice device = (AbstractDevice) item;
				if (device instanceof BaseDevice || device instanceof ControllerWidget) {
					if (device.isEnabled()) {
						hasDevContent = true;
						break;
					}
				}
			}
			if (!hasDevContent) {
				new AvailableItemsPreference(this).onClick(null);
			}
		} catch (Exception e) {
			AppLog.warn("Could not check if there are available devices", e);
		}

		// The resolver is registered on the SVG library itself, not on a view. Weights of 700 or
		// more get the regular font file and lighter weights get the light one.
		com.caverock.androidsvg.SVG.registerExternalFileResolver(new SVGExternalFileResolver() {
			@Override
			public final Typeface resolveFont(String fontFamily, int weight, String fontStyle) {
				if (weight >= 700) {
					return com.afollestad.materialdialogs.util.TypefaceHelper.get(MainActivity.this, "Roboto-Regular.ttf");
				} else {
					return com.afollestad.materialdialogs.util.TypefaceHelper.get(MainActivity.this, "Roboto-Light.ttf");
				}
			}
		});

		AppLog.info("Main Activity start took " + (System.currentTimeMillis() - now) + " ms");
	}

	static void restart(MainActivity activity) {
		AppRestarter.restartApp(activity);
	}

	/**
	 * Any single poller in a given problem state is enough to raise that flag; pollers are not
	 * counted. The result is handed to the UI thread because view visibility may only change
	 * there.
	 */
	static void checkProblems(MainActivity activity) {
		boolean connectionProblem = false;
		boolean licensingProblem = false;
		for (Poller poller : PollerDatabase.getAll()) {
			if (poller.getStatus2() == Poller.PollerStatus.CONNECTION_PROBLEM) {
				connectionProblem = true;
			}
			if (poller.getStatus2() == Poller.PollerStatus.LICENSING_PROBLEM) {
				licensingProblem = true;
			}
		}
		DisplayUtils.recordUserActivity();
		UiThread.runOnUiThread(MainActivityFlagRunnable.create(activity, connectionProblem, licensingProblem));
	}

	/**
	 * Each header is visible exactly when its flag is true; the two ternaries are written in
	 * opposite order but map the same way.
	 */
	static void showProblemHeaders(MainActivity activity, boolean connectionProblem, boolean licensingProblem) {
		activity.findViewById(R.id.connection_problem_warning_header).setVisibility(connectionProblem ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.licensing_problem_warning_header).setVisibility(!licensingProblem ? View.GONE : View.VISIBLE);
	}

	static void openDrawer(MainActivity activity) {
		activity.drawer.openDrawer();
	}

	static void openDrawerFromToolbar(MainActivity activity) {
		activity.drawer.openDrawer();
	}

	/**
	 * Only hides the tab strip, for one page or a non-FULL style; showing it again is done in
	 * hideFloatingScreen. The loops below assume each tab's custom view is a RelativeLayout whose
	 * child at index 1 is an SvgPictureView, as the casts require.
	 */
	public final void refreshTabs(Configuration configuration) {
		if (pagerAdapter.getCount() == 1 || ThemeManager.getTabBarVisibility() != Theme.TabBarStyle.FULL) {
			tabLayout.setVisibility(View.GONE);
		}
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			ThemeManager.addTabIconView(tabLayout.getTabAt(i));
		}

		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			RelativeLayout rl = (RelativeLayout) tab.getCustomView();
			View v = (View) rl.getParent();
			// A non-null configuration comes from onConfigurationChanged and is used because the
			// resources may not reflect the new orientation yet.
			int orientation = (configuration != null) ? configuration.orientation : getResources().getConfiguration().orientation;
			String text = pagerAdapter.getText(i);
			boolean hasText = (text != null && !text.isEmpty());
			// Text labels appear only in landscape, on devices outside the excluded group, and
			// when the adapter has non-empty text; otherwise a single space is set and the tab
			// gets 5 dp of left padding instead.
			if (!DeviceNetworkUtils.isSamkoonOrAm335() && orientation == Configuration.ORIENTATION_LANDSCAPE && hasText) {
				tab.setText(" " + LanguageManager.translate2(pagerAdapter.getText(i)));
				v.setPadding(0, 0, 0, 0);
			} else {
				tab.setText(" ");
				v.setPadding(DisplayUtils.dimenToPixels(this, 5, TypedValue.COMPLEX_UNIT_DIP), 0, 0, 0);
			}
			tab.setIcon(pagerAdapter.getIcon(i));
			((SvgPictureView) rl.getChildAt(1)).setImageDrawable(tab.getIcon());
			ThemeManager.tintUnselectedTab(tab);
		}

		// If the pager's current index now points at a different fragment than currentFragment,
		// the page is searched by identity and the pager moves to it. If the fragment is not
		// found, or was never set, the selected tab is simply re-tinted.
		try {
			boolean foundCurrent = false;
			if (currentFragment != null) {
				if (pagerAdapter.getItem(viewPager.getCurrentItem()) != currentFragment) {
					for (int i = 0; i < pagerAdapter.getCount(); i++) {
						if (currentFragment == pagerAdapter.getItem(i)) {
							viewPager.setCurrentItem(i);
							foundCurrent = true;
						}
					}
				}
			}
			if (!foundCurrent) {
				ThemeManager.tintSelectedTab(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
			}
		} catch (Exception ex) {
			AppLog.warn(ex);
		}
		updatePageDots();
	}

	private void updatePageDots() {
		LinearLayout root = findViewById(R.id.dots_layout);
		// No dots with dots disabled or one or zero tabs. Example: 3 tabs produce 3 dots, the
		// first at full alpha and the others at 0.5.
		if (!ThemeManager.shouldShowScreenDots() || getTabCount() <= 1) {
			root.setVisibility(View.GONE);
			return;
		}
		root.setVisibility(View.VISIBLE);

		try {
			root.removeAllViews();
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				SvgPictureView dot = new SvgPictureView(this);
				dot.setImageDrawable(ImageCache.loadResource(this, R.raw.circle));
				// The first dot starts as selected; the page change listener later updates alphas
				// through setDotSelected.
				dot.setColorFilter(ColorUtil.withAlpha(ThemeManager.getScreenDotColor(), i == 0 ? 1 : 0.5f));
				int dim = DisplayUtils.dimenToPixels(this, 13, TypedValue.COMPLEX_UNIT_DIP);
				dot.setOnClickListener(MainActivityIndexClick.create(i));
				int px = DisplayUtils.dimenToPixels(this, 2, TypedValue.COMPLEX_UNIT_DIP);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dim, dim);
				// 2 dp margins on left, top and right but none at the bottom; each dot is a 13 dp
				// square.
				lp.setMargins(px, px, px, 0);
				root.addView(dot, lp);
			}
		} catch (Exception ex) {
			AppLog.warn(ex);
		}
	}

	static void selectTabFromDot(int index) {
		selectTab(index);
	}

	private void setupDrawer() {
		com.mikepenz.materialdrawer.AccountHeaderBuilder drawerBuilder = new com.mikepenz.materialdrawer.AccountHeaderBuilder()
				.withActivity(this)
				.withHeaderBackground((Drawable) null)
				.withCompactStyle(true)
				.withTranslucentStatusBar(true)
				.withTextColor(ThemeManager.getHintColor());

		// Configuration switching is disabled only for one customer running locally; then the
		// header shows just the current configuration and its selection list is turned off.
		boolean canChangeConfig = !(Customer.isAnyOf(Customer.FRIGO_PLUS) && GlobalContext.isLocal());
		if (!canChangeConfig) {
			drawerBuilder.withSelectionListEnabled(false);
		}

		List<com.mikepenz.materialdrawer.model.ProfileDrawerItem> items = new ArrayList<>();
		if (canChangeConfig) {
			items.add(new com.mikepenz.materialdrawer.model.ProfileDrawerItem()
					.withName(R.string.manage_configurations)
					.withSelectable(false)
					.withTextColor(ThemeManager.getHintColor())
					.withSelectedTextColor(ThemeManager.getHintColor())
					.withOnDrawerItemClickListener(new MainActivityItemSelectListener(this)));

			// One profile per stored configuration, in sorted order; only the entry matching the
			// current configId is selectable, so the header marks the active one.
			for (String config : ConfigUtils.getSortedConfigIds()) {
				items.add(new com.mikepenz.materialdrawer.model.ProfileDrawerItem()
						.withName(ConfigUtils.getConfigDescription(config))
						.withNameShown(true)
						.withEmail(DeviceIds.toCloudId(config))
						.withIcon(ThemeManager.getCustomerSmallLogo(Customer.fromId(ConfigUtils.getCustomer(config))))
						.withTextColor(ThemeManager.getHintColor())
						.withSelectedTextColor(ThemeManager.getHintColor())
						.withSelectable(org.apache.commons.lang3.ObjectUtils.equals(GlobalContext.configId, config))
						.withOnDrawerItemClickListener(new MainActivityItemStringSelectListener(this, config)));
			}
		} else {
			items.add(new com.mikepenz.materialdrawer.model.ProfileDrawerItem()
					.withName(ConfigUtils.getConfigDescription(GlobalContext.configId))
					.withNameShown(true)
					.withEmail(DeviceIds.toCloudId(GlobalContext.configId))
					.withIcon(ThemeManager.getCustomerSmallLogo(Customer.getCurrent()))
					.withTextColor(ThemeManager.getHintColor())
					.withSelectedTextColor(ThemeManager.getHintColor())
					.withSelectable(true));
		}
		drawerBuilder.addProfiles(items.toArray(new com.mikepenz.materialdrawer.model.ProfileDrawerItem[0]));
		// -1L selects no item initially; the width comes from the theme's width threshold in
		// pixels.
		drawer = new com.mikepenz.materialdrawer.DrawerBuilder()
				.withActivity(this)
				.withTranslucentStatusBar(true)
				.withAccountHeader(drawerBuilder.build())
				.withSelectedItem(-1L)
				.withDrawerWidthPx(ThemeManager.getWidthThreshold())
				.withCloseOnClick(true)
				.build();

		menuItems.add(createMenuItem(SettingsMenuItem.class));

		// Looked up by the fixed output UID "alarms" and cast without a check, so the session is
		// expected to contain an AlarmCountEntry there.
		AlarmCountEntry alarmThread = (AlarmCountEntry) GlobalContext.sessionManager.findOutputByUid("alarms");
		if (alarmThread.isEnabled()) {
			com.mikepenz.materialdrawer.model.SecondaryDrawerItem alarmsItem = new IxmeroDrawerItem()
					.withName(R.string.alarms)
					.withSelectable(false)
					.withTextColor(ThemeManager.getHintColor())
					.withIdentifier(17001L)
					.withBadge("-")
					.withOnDrawerItemClickListener(new MainActivityToggleListener(this));
			alarmThread.addListener(true, ChangeEvent.META, () -> {
				// Ignores META events with no collected alarms. The notification is shown at most
				// once until the flag is reset, and only while GlobalContext.initialized is false;
				// a null showNotifications counts as enabled.
				if (AlarmCountEntry.collectAlarms().isEmpty()) {
					return;
				}
				if (!GlobalContext.initialized.get()) {
					AlarmConfig alarms = GlobalContext.themeStore.alarms;
					if ((alarms.showNotifications == null ? true : alarms.showNotifications.booleanValue())
							&& alarmNotified.compareAndSet(false, true)) {
						DisplayUtils.recordUserActivity();
						UiThread.runOnUiThread(MainLoadTask.create(this));
					}
				}
			});

			alarmThread.addListener(true, ChangeEvent.CHANGE, () -> {
				LongValue count = alarmThread.getValueField();
				// The count is handed to a new thread, which keeps badge work off the thread that
				// fired the listener; the badge is finally applied on the UI thread by
				// applyAlarmBadge.
				new Thread(MainDrawerUpdateTask.create(MainActivity.this, count, alarmsItem),
						   "Alarm count collector thread").start();
			});

			menuItems.add(alarmsItem);
		}


		AlarmBellEntry alarmBell = (AlarmBellEntry) GlobalContext.sessionManager.findOutputByUid("alarmHistory");
		if (alarmBell.isEnabled()) {
			com.mikepenz.materialdrawer.model.SecondaryDrawerItem alarmHistoryItem = null;
			// The labelled break stops at the first enabled router that has a generic part and
			// allows alarm history, so at most one history item is created however many
			// controllers qualify.
			outer:
			for (Controller controller : ControllerRegistry.getAllControllers()) {
				if (controller instanceof ControllerRouter && controller.isEnabled) {
					if (((ControllerRouter) controller).generic != null) {
						if (((ControllerRouter) controller).getControllerInfo().isAllowAlarmHistory()) {
							alarmHistoryItem = new IxmeroDrawerItem()
									.withName(R.string.alarm_history)
									.withSelectable(false)
									.withTextColor(ThemeManager.getHintColor())
									.withIdentifier(17002L)
									.withOnDrawerItemClickListener(new MainDrawerSelectListener(this));
							break outer;
						}
					}
				}
			}

			if (alarmHistoryItem != null) {
				menuItems.add(alarmHistoryItem);
			}
		}

		// Hidden only when running locally with a restricted role.
		if (!GlobalContext.isLocal() || !RoleAccess.isRestricted()) {
			menuItems.add(createMenuItem(CheckUpdatesMenuItem.class));
		}

		menuItems.add(createMenuItem(ConnectionStatusMenuItem.class));

		if (!GlobalContext.localMode) {
			Theme theme = GlobalContext.themeStore.theme;
			// A null showHmiWeb counts as enabled.
			if (theme.showHmiWeb != null ? theme.showHmiWeb.booleanValue() : true) {
				menuItems.add(createMenuItem(HmiWebMenuItem.class));
			}
		}

		if (!GlobalContext.localMode && !RoleAccess.isRestricted()) {
			menuItems.add(createMenuItem(FeedbackMenuItem.class));
		}

		// Local or debug runs get a restart entry; other runs get an exit entry. It is always the
		// last fixed item.
		menuItems.add(createMenuItem((GlobalContext.isLocal() || GlobalContext.debugMode) ?
									 RestartMenuItem.class : ExitMenuItem.class));

		LinearLayout drawerButton = findViewById(R.id.close_icon_layout);
		SvgPictureView drawerButtonIcon = new SvgPictureView(this);
		drawerButtonIcon.setImageDrawable(ImageCache.loadResource(this, R.raw.close));
		ThemeManager.tintImageView(drawerButtonIcon);
		drawerButton.addView(drawerButtonIcon);
		drawerButtonIcon.setOnClickListener(MainMenuClickListener.create(this));

		// Rebuilds the floating screen entries from excluded sub-groups that are floating, visible
		// and marked for the menu, under the floatingItems lock, then posts the drawer rebuild to
		// the UI thread.
		final Refreshable refreshable = () -> {
			synchronized (floatingItems) {
				floatingItems.clear();
				for (DeviceGroup group : GlobalContext.sessionManager.getExcludedSubGroups()) {
					if (group.getGroupInfo().isFloating() && group.isVisible() && group.getGroupInfo().isShowInMenu()) {
						floatingItems.add(createFloatingItem(group));
					}
				}
				UiThread.runOnUiThread(MainReloadTask.create(this));
			}
		};

		for (DeviceGroup group : GlobalContext.sessionManager.getExcludedSubGroups()) {
			group.addListener(false, ChangeEvent.CHANGE, refreshable);
		}

		// Called once directly so the drawer is filled at startup, not only after the first group
		// change.
		refreshable.refresh();
	}

	/**
	 * commit writes synchronously, so the cleared configID is stored before the restart begins and
	 * the app starts without a selected configuration.
	 */
	static boolean manageConfigurations(MainActivity activity) {
		if (ConfigUtils.prefs != null) {
			ConfigUtils.prefs.edit().remove("configID").commit();
		}
		AppLog.log(Level.INFO, "Restart to manage configurations");
		AppRestarter.restartWithWaitDialog(activity);
		return true;
	}

	/**
	 * Returns false without restarting when the chosen config is already open. Otherwise the
	 * stored configID is removed for a null or empty id or an id that toRawId cannot normalize, or
	 * replaced by the normalized form; the restart happens whether or not prefs exist.
	 */
	static boolean openConfiguration(MainActivity activity, String configId) {
		if (org.apache.commons.lang3.ObjectUtils.equals(GlobalContext.configId, configId)) {
			return false;
		}
		if (ConfigUtils.prefs != null) {
			AppLog.info("Storing selected configId " + configId);
			String normalized = DeviceIds.toRawId(configId);
			if (configId == null || configId.isEmpty()) {
				ConfigUtils.prefs.edit().remove("configID").commit();
				AppLog.info("Config ID " + configId + " selected");
			} else if (normalized == null) {
				AppLog.warn("Unable to normalize config ID " + configId);
				ConfigUtils.prefs.edit().remove("configID").commit();
			} else {
				ConfigUtils.prefs.edit().putString("configID", normalized).commit();
				AppLog.info("Config ID " + configId + " selected");
			}
		}
		AppLog.info("Restart to open configuration " + DeviceIds.toCloudId(configId));
		AppRestarter.restartWithWaitDialog(activity);
		return true;
	}

	static boolean openAlarms(MainActivity activity) {
		// The history extra is added only for one customer running locally with an unrestricted
		// role; openAlarmHistory always sets it.
		Intent intent = new Intent(new Intent(activity, AlarmsActivity.class));
		if (Customer.isAnyOf(Customer.OCHSNER) && GlobalContext.isLocal() && !RoleAccess.isRestricted()) {
			intent.putExtra("history", true);
		}
		activity.startActivity(intent);
		return false;
	}

	static void showAlarmDialog(MainActivity activity) {
		// The dialog is not cancelable. Its dismiss listener posts MainCloseTask, which lets
		// the next alarm notify again.
		new AnalogDialog.AnalogDialogBuilder(instance)
				.title(R.string.alarm)
				.content(R.string.there_is_an_alarm_in_your_device)
				.negativeText(R.string.close)
				.positiveText(R.string.all_alarms)
				.onPositive(new MainDismissCallback(activity))
				.cancelable(false)
				.dismissListener(MainDialogDismissListener.create(activity))
				.show();
	}

	/**
	 * Posts through the activity's own runOnUiThread rather than the shared UiThread helper.
	 */
	static void postAlarmFlagReset(MainActivity activity) {
		activity.runOnUiThread(MainCloseTask.create(activity));
	}

	static void showAlarms(MainActivity activity) {
		activity.startActivity(new Intent(activity, AlarmsActivity.class));
	}

	static void resetAlarmFlag(MainActivity activity) {
		activity.alarmNotified.set(false);
	}

	/**
	 * An unknown count shows "-" with the default style. A known count is shown as its number,
	 * with warning colours only when above zero. Example: count 3 gives "3" on the warning
	 * background, count 0 gives "0" with the default style.
	 */
	static void collectAlarmCount(MainActivity activity, LongValue count, com.mikepenz.materialdrawer.model.SecondaryDrawerItem item) {
		com.mikepenz.materialdrawer.holder.BadgeStyle badgeStyle;
		String text;
		if (!count.isKnown()) {
			badgeStyle = new com.mikepenz.materialdrawer.holder.BadgeStyle();
			text = "-";
		} else {
			text = String.valueOf(count.getValue());
			badgeStyle = count.getValue().longValue() > 0L
					? new com.mikepenz.materialdrawer.holder.BadgeStyle().withColor(ThemeManager.getWarningBackgroundColor())
							.withTextColor(ThemeManager.getWarningForegroundColor())
					: new com.mikepenz.materialdrawer.holder.BadgeStyle();
		}
		UiThread.runOnUiThread(MainDrawerSelectTask.create(activity, item, text, badgeStyle));
	}

	/**
	 * The item is mutated even when the drawer is null; the drawer only re-renders it when
	 * present.
	 */
	static void applyAlarmBadge(MainActivity activity, com.mikepenz.materialdrawer.model.SecondaryDrawerItem item, String text,
			com.mikepenz.materialdrawer.holder.BadgeStyle badgeStyle) {
		item.withBadge(text);
		item.withBadgeStyle(badgeStyle);
		com.mikepenz.materialdrawer.Drawer drawer = activity.drawer;
		if (drawer != null) {
			drawer.updateItem(item);
		}
	}

	static boolean openAlarmHistory(MainActivity activity) {
		Intent intent = new Intent(activity, AlarmsActivity.class);
		intent.putExtra("history", true);
		activity.startActivity(intent);
		return false;
	}

	/**
	 * Returns true only when a tab at that index exists and was selected. TabLayout returns null
	 * for indexes outside its range, so a negative index, such as -1 stored when no tab was
	 * selected, returns false.
	 */
	static boolean selectTab(int i) {
		try {
			if (instance != null && instance.tabLayout != null && i < instance.tabLayout.getTabCount() &&
					instance.tabLayout.getTabAt(i) != null) {
				instance.tabLayout.getTabAt(i).select();
				return true;
			}
		} catch (Exception ex) {
			AppLog.warn("Could not select tab " + i, ex);
		}
		return false;
	}

	/**
	 * Reads instance into a local once so a concurrent change of the static field cannot make the
	 * two checks see different activities.
	 */
	static int getTabCount() {
		MainActivity activity = instance;
		if (activity != null) {
			TabLayout tabs = activity.tabLayout;
			if (tabs != null) {
				return tabs.getTabCount();
			}
		}
		return 0;
	}

	/**
	 * Instantiates the menu class through its public (Context) constructor by reflection; a class
	 * without one, or a constructor that throws, is logged and yields null.
	 */
	private com.mikepenz.materialdrawer.model.SecondaryDrawerItem createMenuItem(Class<? extends BaseMenuItem> clazz) {
		try {
			BaseMenuItem test = clazz.getConstructor(Context.class).newInstance(this);
			return new IxmeroDrawerItem()
					.withName(test.getTitleResId())
					.withTextColor(ThemeManager.getHintColor())
					.withOnDrawerItemClickListener(new MainDrawerItemSelectListener(test))
					.withSelectable(false);
		} catch (Exception ex) {
			AppLog.warn("Could not create drawer item from " + clazz.getName(), ex);
			return null;
		}
	}

	static boolean invokeMenuItem(BaseMenuItem item) {
		item.onSelect();
		return false;
	}

	private com.mikepenz.materialdrawer.model.SecondaryDrawerItem createFloatingItem(DeviceGroup group) {
		try {
			new StringBuilder("Menu item for floating screen ").append(group.getName());
			return new IxmeroDrawerItem()
					.withName(group.getDisplayName())
					.withTextColor(ThemeManager.getHintColor())
					.withOnDrawerItemClickListener(new MainDrawerItemDataListener(this, group))
					.withSelectable(false);
		} catch (Exception ex) {
			AppLog.warn("Could not create drawer item from " + group, ex);
			return null;
		}
	}

	/**
	 * Returns false so the click is not reported as consumed.
	 */
	static boolean openFloatingScreen(MainActivity activity, DeviceGroup group) {
		activity.showFloatingScreen(group);
		return false;
	}

	/**
	 * Flips the UI into floating mode only on the first call, which also hides the pager, tabs,
	 * dots and button. The first fragment replaces the container with no animation and no back
	 * stack entry; later ones fade in and are pushed on the back stack.
	 */
	public final synchronized void showFloatingFragment(Fragment fragment) {
		boolean existing = floatingShown;

		if (!floatingShown) {
			findViewById(R.id.toolbar_icon_layout).setVisibility(View.GONE);
			findViewById(R.id.toolbar_back_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.appbar_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.floating_action_button).setVisibility(View.GONE);
			findViewById(R.id.dots_layout).setVisibility(View.GONE);
			findViewById(R.id.pager).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.GONE);
			findViewById(R.id.toolbar_icon_layout).setVisibility(View.GONE);
			findViewById(R.id.tab_bar_image_view).setVisibility(View.GONE);
			findViewById(R.id.floating_screen_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.close_icon_layout).setVisibility(View.VISIBLE);

			floatingShown = true;
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.floating_screen_layout, fragment)
				.setTransition(existing ? FragmentTransaction.TRANSIT_FRAGMENT_FADE : FragmentTransaction.TRANSIT_NONE);
		if (existing) {
			transaction.addToBackStack(fragment.toString());
		}
		transaction.commit();
	}

	public final synchronized void showFloatingScreen(DeviceGroup screen) {
		if (screen == null) {
			AppLog.log(Level.WARN, "Floating screen not found");
			return;
		}
		new StringBuilder("Showing floating screen ").append(screen.getName());
		// existing is captured before floatingShown is set, so it tells whether this call opens
		// the first floating screen. Example: opening A then B leaves one back stack entry named
		// after B; back pops to A, and a second back finds an empty stack and closes floating
		// mode.
		boolean existing = floatingShown;
		if (!floatingShown) {
			findViewById(R.id.toolbar_icon_layout).setVisibility(View.GONE);
			findViewById(R.id.toolbar_back_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.tab_bar_image_view).setVisibility(View.GONE);
			findViewById(R.id.appbar_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.floating_action_button).setVisibility(View.GONE);
			findViewById(R.id.dots_layout).setVisibility(View.GONE);
			findViewById(R.id.pager).setVisibility(View.GONE);
			findViewById(R.id.tabs).setVisibility(View.GONE);
			findViewById(R.id.floating_screen_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.close_icon_layout).setVisibility(View.VISIBLE);

			floatingShown = true;
		}

		TopologyFragment fragment = TopologyFragment.create(screen.getGroupInfo().getUid(), true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.floating_screen_layout, fragment)
				.setTransition(existing ? FragmentTransaction.TRANSIT_FRAGMENT_FADE : FragmentTransaction.TRANSIT_NONE);
		if (existing) {
			transaction.addToBackStack(screen.getDisplayName());
		}
		transaction.commit();
	}

	/**
	 * Swaps in an empty fragment, pops as many entries as were on the stack when counting began,
	 * then runs the queued transactions at once so the container is settled before
	 * hideFloatingScreen restores the pager views.
	 */
	private synchronized void clearFloatingScreens() {
		FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction().replace(R.id.floating_screen_layout,
				new Fragment())
				.setTransition(FragmentTransaction.TRANSIT_NONE)
				.commit();
		for (int i = 0, num = manager.getBackStackEntryCount(); i < num; i++) {
			manager.popBackStack();
		}
		manager.executePendingTransactions();
	}

	/**
	 * Clearing floatingShown first makes a second call return immediately. Each view's visibility
	 * is restored using the same theme rules as onCreate and refreshTabs, and poller cycles are
	 * reset afterwards.
	 */
	final synchronized void hideFloatingScreen() {
		if (!floatingShown) return;
		floatingShown = false;
		clearFloatingScreens();
		findViewById(R.id.toolbar_icon_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.toolbar_back_layout).setVisibility(View.GONE);
		if (ThemeManager.getTabBarVisibility() == Theme.TabBarStyle.NO_TABS && ThemeManager.getTabBarImage() != null && !ThemeManager.getTabBarImage().isEmpty()) {
			findViewById(R.id.tab_bar_image_view).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.appbar_layout).setVisibility(ThemeManager.getTabBarVisibility() == Theme.TabBarStyle.GONE ?
				View.GONE : View.VISIBLE);
		findViewById(R.id.floating_action_button).setVisibility(ThemeManager.shouldHideTabBar() ? View.VISIBLE : View.GONE);
		findViewById(R.id.floating_screen_layout).setVisibility(View.GONE);
		findViewById(R.id.close_icon_layout).setVisibility(View.GONE);
		findViewById(R.id.dots_layout).setVisibility(ThemeManager.shouldShowScreenDots() && getTabCount() > 1 ?
				View.VISIBLE : View.GONE);
		findViewById(R.id.pager).setVisibility(View.VISIBLE);
		if (pagerAdapter.getCount() != 1 && ThemeManager.getTabBarVisibility() == Theme.TabBarStyle.FULL) {
			findViewById(R.id.tabs).setVisibility(View.VISIBLE);
		}

		PollerDatabase.resetAllCycles();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds tab labels with the new configuration so text appears or disappears on
		// rotation.
		refreshTabs(newConfig);
	}

	/**
	 * Does nothing once GlobalContext.initialized is set. Without an activity it posts a retry
	 * runnable after 1000 ms; otherwise it posts the dialog work to the UI thread.
	 */
	public static void showUpdateDialog() {
		if (GlobalContext.initialized.get()) {
			return;
		}

		if (instance == null) {
			AppLog.log(Level.WARN, "Unable to show update available dialog (no context), will retry");
			UiThread.postOnUiThread(MainStaticRunnable.create(), 1000);
		} else {
			UiThread.runOnUiThread(MainCleanupRunnable.create());
		}
	}

	static void showUpdateDialogNow() {
		new AnalogDialog.AnalogDialogBuilder(instance)
				.title(R.string.configuration_update)
				.content(R.string.an_update_for_your_configuration_has_been_found___)
				.negativeText(R.string.later)
				.positiveText(R.string.update_now)
				.onPositive(MainConfirmCallback.instance())
				.cancelable(false)
				.show();
	}

	static void reloadForUpdate() {
		AppRestarter.restartWithWaitDialog(instance);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the drawer and is consumed; every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!drawer.isDrawerOpen()) {
				drawer.openDrawer();
			} else {
				drawer.closeDrawer();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back handling runs in priority order: close the drawer, pop the floating or current
		// page's back stack, leave floating mode, and only then the two-press exit. A failure
		// while looking up the stack is logged and falls through to the exit step.
		if (drawer.isDrawerOpen()) {
			drawer.closeDrawer();
			return;
		}
		try {
			int i = viewPager.getCurrentItem();
			FragmentManager manager = null;
			if (floatingShown) {
				manager = getSupportFragmentManager();
			} else if (pagerAdapter.getItem(i) instanceof TopologyFragment) {
				TopologyFragment f = (TopologyFragment) pagerAdapter.getItem(i);
				// Each topology page keeps its own FragmentManager, looked up by its options'
				// screen. A page with no entry falls through to the exit logic.
				manager = TopologyFragment.managersByGroup.get(f.getOptions().screen);
			}

			if (manager != null && manager.getBackStackEntryCount() > 0) {
				manager.popBackStack();
				return;
			} else if (floatingShown) {
				hideFloatingScreen();
				return;
			}

		} catch (Exception ex) {
			AppLog.warn("Could not press back on current page", ex);
		}

		// A second press within the pending window shows a wait dialog, stops log submission and
		// submits the finishing work to the log queue.
		if (backPressPending) {
			AppLog.log(Level.INFO, "Finishing MainActivity");
			UiThread.runOnUiThread(WaitDialogTask.create(this));
			CloudLogs.stop();
			CloudLogs.submit(MainFinishRunnable.create(this));
		} else {
			Toast.makeText(this, R.string.press_back_once_again_to_quit, Toast.LENGTH_SHORT).show();
			backPressPending = true;
			// Posts a delayed runnable 3000 ms later; until backPressPending is cleared
			// (clearBackPress resets it), the next press finishes the app.
			UiThread.postOnUiThread(MainRefreshTask.create(this), 3000);
		}
	}

	static void clearBackPress(MainActivity activity) {
		activity.backPressPending = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Same readiness guard as onCreate; returning early skips all resume registration below.
		if (!GlobalContext.ready) {
			AppLog.fatal("GlobalContext is not ready, restarting.", new Throwable("GC not ready"));
			CloudLogs.submit(MainSyncTask.create(this));
			return;
		}

		// The flag is cleared before restarting so the restart is requested only once.
		if (restartPending) {
			restartPending = false;
			AppLog.info("Needs restart flag set, restarting.");
			CloudLogs.submit(MainUpdateTask.create(this));
			return;
		}

		resumed = true;
		active = true;
		// Proximity and battery handling is skipped on platforms matched by this check, where
		// onCreate already keeps the screen on.
		if (!DeviceNetworkUtils.isChromium()) {
			updateProximityListener();
			try {
				registerReceiver(powerReceiver, batteryFilter);
			} catch (Exception ex) {
				AppLog.warn("Could not register battery receiver", ex);
			}
		}

		// Cleared again in onPause, so the callback only points at this activity while it is in
		// the foreground.
		GlobalContext.jobCallback = new MainResultFunction(this);

		// Pollers are reset and started here only when the adapter has no pages at all.
		if (pagerAdapter != null && pagerAdapter.getCount() == 0) {
			PollerDatabase.resetAllCycles();
			PollerDatabase.startAll();
		}

		WeatherRefresher.resume();
		ConnectionMonitor.resume();

		// Restores the tab saved by onPause under a key per configuration. Example: configId "c1"
		// reads "last-screen-c1", falling back to 1 for one customer and 0 otherwise; without a
		// configId or prefs tab 0 is selected.
		selectTab(GlobalContext.configId != null && ConfigUtils.prefs != null ?
				ConfigUtils.prefs.getInt("last-screen-" + GlobalContext.configId, Customer.isAnyOf(Customer.REMAK) ? 1 : 0) : 0);
	}

	static void restartNotReady(MainActivity activity) {
		AppRestarter.restartApp(activity);
	}

	static void restartRequested(MainActivity activity) {
		AppRestarter.restartApp(activity);
	}

	// Blocks the calling thread until the UI thread has filled the list.
	static Collection collectVisibleItems(MainActivity activity) {
		// The list itself is the monitor. wait releases its lock, letting the UI thread enter a
		// synchronized block on it, and returns after a notify on the list such as the notifyAll
		// that ends fillVisibleItems.
		ArrayList list = new ArrayList<>();
		synchronized (list) {
			UiThread.runOnUiThread(MainCollectionRunnable.create(activity, list));
			try {
				list.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	/**
	 * Holds the collection's lock for the whole fill so the waiting caller cannot resume early. In
	 * pager mode it asks the current page and its immediate neighbours, then every sub-group and
	 * excluded sub-group; in floating mode only the floating container layout contributes.
	 */
	static void fillVisibleItems(MainActivity activity, Collection collection) {
		synchronized (collection) {
			if (!activity.floatingShown) {
				int currentItem = activity.viewPager.getCurrentItem();
				if (currentItem >= 0) {
					Fragment item = activity.pagerAdapter.getItem(currentItem);
					if (item instanceof CollectionListener) {
						((CollectionListener) item).onItemsChanged(collection);
					}
				}
				// Neighbour pages are included because they can be partly visible during a swipe;
				// the bounds checks skip them at the first and last page.
				if (currentItem > 0) {
					Fragment item = activity.pagerAdapter.getItem(currentItem - 1);
					if (item instanceof CollectionListener) {
						((CollectionListener) item).onItemsChanged(collection);
					}
				}
				if (currentItem < activity.pagerAdapter.getCount() - 1) {
					Fragment item = activity.pagerAdapter.getItem(currentItem + 1);
					if (item instanceof CollectionListener) {
						((CollectionListener) item).onItemsChanged(collection);
					}
				}
				for (DeviceGroup group : GlobalContext.sessionManager.getSubGroups()) {
					group.collectVisible(collection);
				}
				for (DeviceGroup group : GlobalContext.sessionManager.getExcludedSubGroups()) {
					group.collectVisible(collection);
				}
			} else {
				LinearLayoutViewLifeCycle layout = (LinearLayoutViewLifeCycle) activity.findViewById(R.id.floating_screen_layout);
				if (layout != null) {
					layout.onItemsChanged(collection);
				}
			}
			// Wakes the thread blocked in collectVisibleItems; it runs even when nothing was
			// added, so the caller always gets a result.
			collection.notifyAll();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Clearing resumed before updateProximityListener makes that call unregister the sensor
		// listener.
		resumed = false;
		active = false;
		if (!DeviceNetworkUtils.isChromium()) {
			updateProximityListener();
			try {
				unregisterReceiver(powerReceiver);
			} catch (Exception ex) {
				AppLog.warn("Could not unregister battery receiver", ex);
			}
		}

		// Pollers, weather refresh and connection monitoring are paused here and resumed in
		// onResume.
		PollerDatabase.pauseAll();
		GlobalContext.jobCallback = null;

		WeatherRefresher.pause();
		ConnectionMonitor.pause();

		// getSelectedTabPosition returns -1 when no tab is selected; that value is stored as is
		// and makes the restore in onResume fall back to no selection.
		Integer tabIndex = 0;
		if (MainActivity.getInstance() != null &&
				MainActivity.getInstance().tabLayout != null) {
			tabIndex = MainActivity.getInstance().tabLayout.getSelectedTabPosition();
		}

		if (GlobalContext.configId != null && ConfigUtils.prefs != null) {
			if (tabIndex == null) {
				ConfigUtils.prefs.edit().remove("last-screen-" + GlobalContext.configId).commit();
			} else {
				ConfigUtils.prefs.edit().putInt("last-screen-" + GlobalContext.configId, tabIndex).commit();
			}
		}

		CloudLogs.flush();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(connectionReceiver);
		} catch (Exception ex) {
			AppLog.log(Level.WARN, "Error unregistering receivers");
		}
		// Log submission is stopped before the exit task is submitted, the same order as the
		// finishing path in onBackPressed.
		CloudLogs.stop();
		CloudLogs.submit(AppExitTask.create());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception thrown while dispatching a touch is logged and the event is reported as
		// handled, so a failing view handler does not propagate the exception.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception ex) {
			AppLog.log(Level.ERROR, ex);
			return true;
		}
	}

	final class PowerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only AC or USB power counts as plugged in; a missing extra defaults to -1 and counts
			// as unplugged, as does any other source.
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			pluggedIn = plugged == BatteryManager.BATTERY_PLUGGED_AC ||
					plugged == BatteryManager.BATTERY_PLUGGED_USB;
			updateProximityListener();
		}
	}

	final class ProximityListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Events are ignored on battery. While plugged in, any proximity change keeps the
			// screen on and posts a follow-up runnable 1000 ms later.
			if (pluggedIn) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				UiThread.postOnUiThread(ProximityWake.create(MainActivity.this), 1000);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	}

	/**
	 * Registers the proximity listener only while plugged in and resumed, and unregisters it
	 * otherwise. The sensor manager and sensor are looked up lazily on first use in either branch
	 * and then reused.
	 */
	private void updateProximityListener() {
		try {
			if (pluggedIn && resumed) {
				if (sensorManager == null) {
					sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				}
				if (proximitySensor == null) {
					proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				}
				sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				if (sensorManager == null) {
					sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				}
				if (proximitySensor == null) {
					proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				}
				sensorManager.unregisterListener(proximityListener);
			}
		} catch (Exception ex) {
			AppLog.warn("Could not " + (pluggedIn && resumed ? "" : "un") + "register proximity listener", ex);
		}
	}

	/**
	 * Only sets the flag; the restart happens on the next onResume, which clears it. The argument
	 * is not read.
	 */
	public static void requestRestart(boolean download) {
		restartPending = true;
	}

	/**
	 * Uses the same visibility condition as updatePageDots; a missing child at the index, for
	 * example before dots are built, is skipped.
	 */
	static void setDotSelected(MainActivity activity, int index, boolean selected) {
		if (ThemeManager.shouldShowScreenDots() && getTabCount() > 1) {
			SvgPictureView dot = (SvgPictureView) ((LinearLayout) activity.findViewById(R.id.dots_layout))
					.getChildAt(index);
			if (dot != null) {
				dot.setColorFilter(ColorUtil.withAlpha(ThemeManager.getScreenDotColor(), selected ? 1 : 0.5f));
			}
		}
	}

	/**
	 * Drawer order is always: floating screen items, then a divider only if there is at least one
	 * floating item, then the fixed menu items. Runs under the floatingItems lock so it never
	 * interleaves with the refreshable refilling the list.
	 */
	static void rebuildDrawerItems(MainActivity activity) {
		synchronized (activity.floatingItems) {
			activity.drawer.removeAllItems();
			for (com.mikepenz.materialdrawer.model.SecondaryDrawerItem item : activity.floatingItems) {
				activity.drawer.addItem(item);
			}
			if (!activity.floatingItems.isEmpty()) {
				activity.drawer.addItem(activity.floatingSeparator);
			}
			for (com.mikepenz.materialdrawer.model.SecondaryDrawerItem item : activity.menuItems) {
				activity.drawer.addItem(item);
			}
		}
	}

	/**
	 * Same secondary drawer item, but inflated from the app's own layout resource.
	 */
	static final class IxmeroDrawerItem extends com.mikepenz.materialdrawer.model.SecondaryDrawerItem {

		@Override
		public final int getLayoutRes() {
			return R.layout.ixmero_material_drawer_item_secondary;
		}
	}
}
