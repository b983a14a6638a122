package eu.ixmero.device2;

import eu.ixmero.info.deviceinfo.BitFieldDeviceInfo;
import eu.ixmero.info.deviceinfo.BitFieldStateInfo;
import eu.ixmero.value.LongValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

/**
 * Holds a bit mask: bit i is the flag of the i-th state (at most 16).
 */
public final class BitFieldDevice extends StateValue<BitFieldStateInfo> {

    public BitFieldDevice(BitFieldDeviceInfo info) {
        super(info);
    }

    public final LongValue getLongValue() {
        return getValueField();
    }

    /**
     * One flag per state; a null mask gives all flags cleared.
     */
    public final boolean[] toFlags(Long mask) {
        boolean[] flags = new boolean[getStates().size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = mask != null && (mask & (1L << i)) != 0;
        }
        return flags;
    }

    public final void setFlags(boolean[] flags) {
        long mask = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                mask |= 1L << i;
            }
        }
        setValue(mask);
    }

    /**
     * The labels of the set flags, comma separated.
     */
    @Override
    public final String formatState(StatusValue<?> v) {
        Long mask = v instanceof LongValue ? ((LongValue) v).getValue() : null;
        if ((!v.isKnown() && v.getStatus() != ValueStatus.NO_CONNECTION) || mask == null) {
            return StatusValue.NA;
        }
        StringBuilder text = new StringBuilder();
        boolean[] flags = toFlags(mask);
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                text.append(text.length() > 0 ? ", " : "").append(getStates().get(i).label);
            }
        }
        return text.toString();
    }
}
