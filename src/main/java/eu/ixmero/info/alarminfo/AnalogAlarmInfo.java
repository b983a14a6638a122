/*
 * Adds low-limit and high-limit texts to an alarm. Each has a passive alternative that is chosen
 * by its own flag, the same way the base class picks its fault and overridden texts.
 */
package eu.ixmero.info.alarminfo;

// TODO duplication in 3 classes
public class AnalogAlarmInfo extends AlarmInfo {

    private static final long serialVersionUID = 65413587425702230L;

    public String lowLimitText;

    private String lowLimitTextPassive;

    private Boolean lowLimitTextPassiveEnabled;

    public String highLimitText;

    private String highLimitTextPassive;

    private Boolean highLimitTextPassiveEnabled;

    public AnalogAlarmInfo(String name) {
        super(name);
    }

    public final String getLowLimitText() {
        // Returns lowLimitTextPassive only when the flag is explicitly true; a null or false flag
        // gives lowLimitText, even when that text is null.
        if (isLowLimitTextPassiveEnabled())
            return lowLimitTextPassive;
        else
            return lowLimitText;
    }

    public final String getHighLimitText() {
        if (isHighLimitTextPassiveEnabled())
            return highLimitTextPassive;
        else
            return highLimitText;
    }

    private boolean isLowLimitTextPassiveEnabled() {
        if (lowLimitTextPassiveEnabled == null)
            return false;

        return lowLimitTextPassiveEnabled;
    }

    private boolean isHighLimitTextPassiveEnabled() {
        if (highLimitTextPassiveEnabled == null)
            return false;

        return highLimitTextPassiveEnabled;
    }
}
