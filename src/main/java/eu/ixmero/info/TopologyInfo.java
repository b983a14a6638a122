/*
 * Holds the display settings shared by topology items: which GUI type renders the item, its icon,
 * size, header and name visibility, and dynamic visibility rules. Most setters change a field only
 * when the value differs and then call notifyChanged, so observers hear only of real changes.
 * Unset Boolean and enum fields stay null, and their getters substitute defaults. initialize has
 * to run after construction so that deserialized visibility rules are initialized and forward
 * their changes. Subclasses declare their supported GUI types, which drive both defaulting and
 * validation.
 */
package eu.ixmero.info;

import com.google.gson.annotations.SerializedName;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.util.AppLog;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

public abstract class TopologyInfo extends SecuredInfo {
    private static final long serialVersionUID = -3430756891315702230L;

    private static final TopologyInfo.IconPosition defaultIconPosition = TopologyInfo.IconPosition.TOP;

    public static boolean defaultVisibilityReferenceInverted = false;

    /**
     * This is evaluated while the TopologyInfo constructor runs, before subclass fields are
     * initialized, so a getSupportedGuiTypes override sees a partly built object; getGuiType
     * checks the value again on every read.
     */
    private TopologyInfo.GuiType guiType = getDefaultGuiType();
    @Deprecated
    public TopologyInfo.DeviceType deviceType;
    @Deprecated
    private TopologyInfo.GuiType guiId;
    /**
     * This is boxed so that null can mean "never set"; setInner therefore stores and notifies on
     * its first call even when passed false.
     */
    private Boolean isInner;
    private Size size;
    protected Boolean showHeader;
    private Visibility.Rules dynamicVisibilityRules;
    public String icon;
    private TopologyInfo.IconPosition iconPosition;
    private Boolean showName;
    public String color;
    public Integer buttonWidth;
    /**
     * When reading, Gson accepts either JSON key; when writing, it uses "visibilityReference".
     */
    @SerializedName(alternate = {"visibilityReferrer"}, value = "visibilityReference")
    public String visibilityReference;
    public Boolean visibilityReferenceInverted;

    protected TopologyInfo(String uid) {
        super(uid);
    }

    @Override
    public void initialize() {
        super.initialize();
        if (dynamicVisibilityRules != null) {
            dynamicVisibilityRules.initialize();
            // The listener forwards any change in the rules to this item's own observers.
            ObservableUtils.addListener(dynamicVisibilityRules, change -> notifyChanged());
        }
    }

    public List<TopologyInfo.GuiType> getSupportedGuiTypes() {
        return Collections.emptyList();
    }

    /**
     * For example, a supported list of [ENUM_DEFAULT, ENUM_DEFAULT_WIDGET] yields ENUM_DEFAULT,
     * and an empty list yields HIDDEN_NOT_REFRESHED.
     */
    public TopologyInfo.GuiType getDefaultGuiType() {
        if (!getSupportedGuiTypes().isEmpty()) {
            return getSupportedGuiTypes().get(0);
        } else {
            return TopologyInfo.GuiType.HIDDEN_NOT_REFRESHED;
        }
    }

    /**
     * The stored type is repaired lazily: an unsupported value is replaced by the deprecated guiId
     * if that is supported, otherwise by the default. The result is stored, so later reads skip
     * the repair. With an empty supported list the check fails on every call, so the fallback runs
     * each time.
     */
    public TopologyInfo.GuiType getGuiType() {
        if (!getSupportedGuiTypes().contains(guiType)) {
            if (getSupportedGuiTypes().contains(guiId)) {
                // message is built but never logged
                new StringBuilder()
                        .append("No or unsupported GUI TYPE ")
                        .append(guiType).append(" for ")
                        .append(getUid()).append("/").append(name)
                        .append(", fallback to deprecated GUI ID ").append(guiId);
                guiType = guiId;
            } else {
                TopologyInfo.GuiType type = getDefaultGuiType();
                // On Android each fallback is logged, and the theme store is flagged as not fully
                // compatible.
                if (GlobalContext.isAndroid()) {
                    AppLog.warn("No or unsupported GUI TYPE " + guiType + " for " + getUid() + "/" + name + ", fallback to default " + type);
                    if (GlobalContext.themeStore != null) {
                        AppLog.warn("Marking config as not fully compatible");
                        GlobalContext.themeStore.setFullyCompatible(false);
                    }
                }
                guiType = type;
            }
        }
        return guiType;
    }

    public void setGuiType(final TopologyInfo.GuiType guiType) {
        // An unsupported type is ignored without notifying observers, so guiType only ever holds
        // supported values set through this method.
        if (!ObjectUtils.equals(this.guiType, guiType) && getSupportedGuiTypes().contains(guiType)) {
            this.guiType = guiType;
            notifyChanged();
        }
    }

    public final void setIcon(final String icon) {
        if (!ObjectUtils.equals(this.icon, icon)) {
            this.icon = icon;
            notifyChanged();
        }
    }

    public final void setInner(final boolean inner) {
        if (!ObjectUtils.equals(isInner, inner)) {
            this.isInner = inner;
            notifyChanged();
        }
    }

    public final TopologyInfo.IconPosition getIconPosition() {
        return iconPosition == null ? defaultIconPosition : iconPosition;
    }

    public final boolean getShowName() {
        // When unset, the name is shown by default and the header is hidden (see getShowHeader).
        return showName == null ? true : showName;
    }

    public boolean getShowHeader() {
        return showHeader == null ? false : showHeader;
    }

    /**
     * Unlike the other setters, this one always notifies, even when the value is unchanged.
     * Passing null restores the default of false.
     */
    public final void setShowHeader(final Boolean showHeader) {
        this.showHeader = showHeader;
        notifyChanged();
    }

    public final TopologyInfo.Size getSize() {
        return (size != null ? size : Size.DEFAULT);
    }

    /**
     * Rules are created on first access and wired to notifyChanged in the same way initialize
     * wires deserialized rules. Callers mutate the returned instance directly.
     */
    public final Visibility.Rules getDynamicVisibilityRules() {
        if (dynamicVisibilityRules == null) {
            dynamicVisibilityRules = new Visibility.Rules();
            ObservableUtils.addListener(dynamicVisibilityRules, change -> notifyChanged());
        }
        return dynamicVisibilityRules;
    }

    /**
     * This is false when the rules were never created. Empty rules that are not default-hidden
     * also count as having none, so calling the getter alone does not make this true.
     */
    public final boolean hasDynamicVisibilityRules() {
        return dynamicVisibilityRules == null
                ? false
                : !Collections.unmodifiableList(dynamicVisibilityRules.rules).isEmpty()
                        || dynamicVisibilityRules.isDefaultHidden();
    }

    @Override
    public Collection<String> getReferencedIds() {
        // The LinkedHashSet keeps the inherited order and drops duplicates, and the icon id goes
        // last. An unset icon adds a null entry.
        final Set<String> referencedIds = new LinkedHashSet<>(super.getReferencedIds());
        referencedIds.add(icon);
        return referencedIds;
    }

    /**
     * The base class is not switchable; subclasses override this.
     */
    public boolean isSwitchable() {
        return false;
    }

    public enum Size {
        DEFAULT,
        BEST_FIT,
        FIT_TO_WIDTH,
        FIT_TO_SCREEN
    }

    public enum IconPosition {
        LEFT("Left"),
        TOP("Top"),
        RIGHT("Right"),
        BOTTOM("Bottom"),
        FILL("Fill");

        private String text;

        IconPosition(String text) {
            this.text = text;
        }

        @Override
        public final String toString() {
            return text;
        }
    }

    public enum DeviceType {
        ANY("Any type (phones, tables, touch panels, desktops)"),

        MOBILE_TP("Mobile and Touch panels"),
        DESKTOP_TP("Destops and Touch panels"),
        MOBILE_DESKTOP("Mobile (phones, tablets) and Desktops"),

        MOBILE("Mobile only (phones, tablets)"),
        TP("Touch panels only"),
        DESKTOP("Desktops only");

        private final String string;
        /**
         * values() is cached once, because each call to values() allocates a new array.
         */
        public static final DeviceType[] values = values();

        DeviceType(String string) {
            this.string = string;
        }

        @Override
        public final String toString() {
            return string;
        }
    }

    public enum GuiType {
        HIDDEN_NOT_REFRESHED,
        HIDDEN_REFRESHED,
        ANALOG_DEFAULT("Popup with horizontal slider"),
        ANALOG_DEFAULT_WIDGET("Widget with horizontal slider"),
        ANALOG_HORIZONTAL("Popup with horizontal slider"),
        ANALOG_CIRCULAR("Popup with circular slider"),
        @Deprecated ANALOG_COLOR_HSV("Popup with HSV color circle"),
        @Deprecated DIMMABLE_LIGHT,
        BINARY_DEFAULT("No popup, switches state when clicked"),
        ENUM_DEFAULT("Popup with list of selectable states"),
        ENUM_DEFAULT_WIDGET("Widget with states displayed as buttons next to each other"),
        BITFIELD_DEFAULT("Popup with checkbox for each bit"),
        STRING_DEFAULT("Popup with editable text field"),
        SCHEDULER_DEFAULT("Popup with fullscreen scheduler UI"),
        CALENDAR_DEFAULT("Popup with dates and date ranges picker"),
        TIME_DEFAULT("Popup with animated time picker"),
        DATE_DEFAULT("Popup with animated date picker"),
        @Deprecated THERMOSTAT_OPTION_DEFAULT,
        @Deprecated THERMOSTAT_SWITCH_DEFAULT("No popup, 3 buttons next to each other"),
        THERMOSTAT_DEFAULT("No popup, states displayed as buttons next to each other"),
        THERMOSTAT_OCHSNER("Ochsner custom thermostat behaviour"),
        PRESET,
        MULTI_ANALOG_DEFAULT("Popup with horizontal sliders for each child analog object"),
        ALARM_DEFAULT,
        TRENDS_DEFAULT,
        TRENDS_CHART,
        TRENDS_TABLE,
        STATIC,
        BACK_BUTTON,
        SYSTEM_JUMP,
        @Deprecated NONE;

        private String text;

        GuiType(String text) {
            this.text = text;
        }

        GuiType() {
        }

        /**
         * ENUM_DEFAULT gives "[Default] Popup with list of selectable states". ENUM_DEFAULT_WIDGET
         * does not end with "DEFAULT", so it reaches the second check and gives "[Default widget]
         * …". ANALOG_HORIZONTAL returns its text unchanged. PRESET has no text, so it returns
         * "PRESET".
         */
        @Override
        public final String toString() {
            if (this.text != null) {
                if (name().endsWith("DEFAULT"))
                    return "[Default] " + text;
                if (name().endsWith("DEFAULT_WIDGET"))
                    return "[Default widget] " + text;
                return text;
            } else
                return name();
        }
    }
}
