/*
 * Adds an off-normal text to an alarm, with a passive alternative that getOffNormalText returns
 * only when offNormalTextPassiveEnabled is explicitly true; null counts as false.
 */
package eu.ixmero.info.alarminfo;

public class EnumAlarmInfo extends AlarmInfo {

    private static final long serialVersionUID = 26666887711220L;

    public String offNormalText;

    private String offNormalTextPassive;

    private Boolean offNormalTextPassiveEnabled;

    public EnumAlarmInfo(String name) {
        super(name);
    }

    public final String getOffNormalText() {
        if (isOffNormalTextPassiveEnabled())
            return offNormalTextPassive;
        else
            return offNormalText;
    }

    private boolean isOffNormalTextPassiveEnabled() {
        if (offNormalTextPassiveEnabled == null)
            return false;

        return offNormalTextPassiveEnabled;
    }
}
