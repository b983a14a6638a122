/*
 * Holds the UI theme settings (colours, icon paths, visibility flags and enum choices) as mostly
 * public fields, and notifies listeners through ObservableUtils. The constructor assigns default
 * icon paths, calls initialize(), and then sets the base style; the no-argument constructor uses
 * DARK. Derived getters turn nullable Boolean fields into effective values: getTabBarStyle falls
 * back on the deprecated showScreenTabs flag, and isFloatingMenuButtonShown and getIconPaths both
 * build on its result. Among the setters only setSecondaryColor fires listeners itself, so direct
 * field writes need a later fireChanged call before listeners hear of them.
 */
package eu.ixmero.bundle;

import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public final class Theme extends ObservableBase implements Serializable {

	protected final Integer version = 1;
	public BaseStyle baseStyle;
	public String secondaryColor;
	public String warningForegroundColor;
	public String warningBackgroundColor;
	public Boolean showSchedulersScreen;
	public String screenDotColor;
	public String schedulerForegroundColor;
	public String schedulerBackgroundColor;
	public Boolean showHmiWeb;
	public String primaryColor;
	public String navigationForegroundColor;
	public String navigationBackgroundColor;
	public String iconColor;
	public String headerForegroundColor;
	public String headerBackgroundColor;
	public String foregroundColor;
	public String floatingMenuButtonForegroundColor;
	public String floatingMenuButtonBackgroundColor;
	public ButtonPosition floatingMenuButtonPosition;
	public String dialogItemColor;
	public String buttonPassiveInsideColor;
	public String buttonPassiveBorderColor;
	public String buttonActiveInsideColor;
	public String buttonActiveBorderColor;
	public String backgroundColor;
	public String alarmsActiveIcon;
	public String alarmsPassiveIcon;
	public String tabBarImage;
	@Deprecated
	public String actionbarItemColor;
	public String actionbarPassiveItemColor;
	public String actionbarPassiveColor;
	public String actionbarActiveItemColor;
	public String actionbarActiveColor;
	public String textColor;
	public String usersAndRolesIcon;
	@Deprecated
	private Boolean showScreenTabs;
	private TabBarStyle tabBarStyle;
	public Boolean showBreadcrumbs;
	public Boolean showScreenDots;
	private Boolean showFloatingMenuButton;
	private Boolean iconFullColor;
	public String backIcon;
	private String alarmsHistoryIcon;

	public Theme(BaseStyle baseStyle) {
		alarmsHistoryIcon = "internal/bell_outline.svg";
		alarmsPassiveIcon = "internal/bell_outline.svg";
		alarmsActiveIcon = "internal/bell_ring.svg";
		backIcon = "internal/back_icon.svg";
		usersAndRolesIcon = "internal/account_settings_variant.svg";

		// baseStyle is assigned only after this call, so it is still null while initialize() runs,
		// whereas the icon defaults above are already in place.
		initialize();

		this.baseStyle = baseStyle;
	}

	public Theme() {

		this(BaseStyle.DARK);
	}

	public final void setSecondaryColor(String secondaryColor) {
		this.secondaryColor = secondaryColor;
		ObservableUtils.fireListeners(this);
	}

	public final boolean isIconFullColor() {

		// A null flag counts as false.
		return iconFullColor != null && iconFullColor;
	}

	public final TabBarStyle getTabBarStyle() {
		TabBarStyle tabBarStyle = this.tabBarStyle;

		// An explicit tabBarStyle always wins. Otherwise only an explicit false in showScreenTabs
		// gives NO_TABS, and null or true gives FULL; for example, tabBarStyle null with
		// showScreenTabs false resolves to NO_TABS.
		if (tabBarStyle == null) {

			if (showScreenTabs != null && !showScreenTabs) {

				tabBarStyle = TabBarStyle.NO_TABS;
			}
			else {

				tabBarStyle = TabBarStyle.FULL;
			}
		}

		return tabBarStyle;
	}

	public final Boolean isFloatingMenuButtonShown() {

		// The fallback in getTabBarStyle never yields GONE, so this is true only when tabBarStyle
		// is set explicitly to GONE and showFloatingMenuButton is explicitly true.
		return getTabBarStyle() == TabBarStyle.GONE && showFloatingMenuButton != null && showFloatingMenuButton;
	}

	public final Collection<String> getIconPaths() {

		// Always six entries, any of which may be null; the last is tabBarImage only when the
		// style resolves to NO_TABS, and null otherwise. Arrays.asList returns a fixed-size list,
		// so callers cannot add or remove entries.
		return Arrays.asList(backIcon, alarmsPassiveIcon, alarmsActiveIcon, alarmsHistoryIcon, usersAndRolesIcon, getTabBarStyle() == TabBarStyle.NO_TABS ? tabBarImage : null);
	}

	public static enum BaseStyle {

		LIGHT("Light"),
		DARK("Dark");

		private final String label;

		private BaseStyle(String label) {

			this.label = label;
		}

		@Override
		public final String toString() {

			return label;
		}
	}

	public static enum TabBarStyle {

		FULL, NO_TABS, GONE

	}

	public static enum ButtonPosition {

		TOP_LEFT("Top left"),
		TOP_RIGHT("Top right"),
		BOTTOM_LEFT("Bottom left"),
		BOTTOM_RIGHT("Bottom right");

		private final String label;

		private ButtonPosition(String label) {

			this.label = label;
		}

		@Override
		public final String toString() {

			return label;
		}
	}

// -------------------------------------------------------------------------------------------------------------------
// From ObservableBase
// -------------------------------------------------------------------------------------------------------------------

	@Override
	public final void addListener(Listener listener) {

		ObservableUtils.addListener(this, listener);
	}

	@Override
	public final void addListenerAndFire(Listener listener, boolean forceUsingMainThread) {

		ObservableUtils.addListenerAndFire(this, listener, forceUsingMainThread);
	}

	@Override
	public final void fireChanged() {

		ObservableUtils.fireListeners(this);
	}

}
