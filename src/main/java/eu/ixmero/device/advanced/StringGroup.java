/*
 * Combines string values created from the StringDeviceInfo children of a MultiStringDeviceInfo
 * into one string state. Each child has the group registered as a change listener; refresh()
 * concatenates the child texts in order and picks a status from theirs. Refresh requests and the
 * force-refresh flag are passed down to every child, and visibility is true when any child is
 * visible.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceFactory;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.Info;
import eu.ixmero.info.deviceinfo.MultiStringDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.StringValue;
import eu.ixmero.value.ValueStatus;

import org.apache.commons.collections4.IterableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StringGroup extends BaseDevice implements Refreshable {
    /**
     * CopyOnWriteArrayList iterators work on a snapshot, so loops here do not throw
     * ConcurrentModificationException if a child is added meanwhile.
     */
    private List<eu.ixmero.device2.StringValue> children = new CopyOnWriteArrayList<eu.ixmero.device2.StringValue>();

    @Override
    public void setValue(Object value) {
        // The cast happens before logging, so a non-String value throws ClassCastException;
        // otherwise the error is logged with a stack trace and the value is still set.
        String stringValue = (String) value;
        AppLog.error("DO NOT USE THIS METHOD", new Exception());
        super.setValue(stringValue);
    }

    public StringGroup(MultiStringDeviceInfo info) {
        super(info);
        this.state = new StringValue();

        for (Info child : info) {
            if(child instanceof StringDeviceInfo) {
                eu.ixmero.device2.StringValue value = (eu.ixmero.device2.StringValue) DeviceFactory.create((StringDeviceInfo) child);
                if(value != null) {
                    this.children.add(value);
                    value.addListener(true, ChangeEvent.CHANGE, this);
                }
            }

        }
    }

    public StringValue getResult() {
        return (StringValue) super.getState();
    }

    @Override
    public void refresh() {
        if(children.isEmpty()) {
            // With no children only the current state's status is set to UNKNOWN; no new state is
            // applied.
            state.setStatus(ValueStatus.UNKNOWN);
            return;
        }

        List<StringValue> childStrings = new ArrayList<StringValue>(children.size());
        for (eu.ixmero.device2.StringValue child : children) {
            childStrings.add(child.getStringValue());
        }
        boolean allEqual = true;
        for (StringValue child : childStrings) {
            if(child.getStatus() != childStrings.get(0).getStatus()) {
                allEqual = false;
                break;
            }
        }
        // NONE is only looked for when statuses differ; when they all match, that common status is
        // used.
        boolean hasNone = allEqual ? false : IterableUtils.matchesAny(childStrings, NoneStatePredicate.getInstance());
        String result = "";
        for (eu.ixmero.device2.StringValue child : children) {
            StringValue value = child.getStringValue();
            // Null texts count as empty: children holding "ab", null and "c" give "abc"; if
            // everything is empty the result becomes null.
            result += value.getValue() != null ? value.getValue() : "";
        }
        if(result.isEmpty()) {
            result = null;
        }
        StringValue value = new StringValue();
        value.setKnownValue(result);
        // Status rule: all equal keeps the shared status; mixed with any NONE gives NONE, e.g.
        // KNOWN and NONE; otherwise UNKNOWN, e.g. KNOWN and UNKNOWN.
        value.setStatus(allEqual ? childStrings.get(0).getStatus() : (hasNone ? ValueStatus.NONE : ValueStatus.UNKNOWN));
        applyState(value);
    }

    @Override
    public boolean reportConnectionRecursive(ValueStatus status) {
        boolean result = false;

        StringValue before = (StringValue) super.getState();
        for (eu.ixmero.device2.StringValue child : children) {
            child.reportConnectionRecursive(status);
        }
        StringValue after = (StringValue) super.getState();

        // Reports true only when passing the status to the children changed the group's state,
        // compared with equals.
        if (!before.equals(after)) {
            result = true;
        }

        return result;
    }

    @Override
    public void refresh(boolean highPrio, boolean activeOnly) {
        synchronized (this) {
            // The update time is stamped when the refresh is requested, before any child has
            // answered.
            lastUpdateTime = System.currentTimeMillis();
            for (final eu.ixmero.device2.StringValue child : children) {
                child.refresh(highPrio, activeOnly);
            }
        }
    }

    @Override
    public void setForceRefresh(boolean forceRefresh) {
        super.setForceRefresh(forceRefresh);

        for (final eu.ixmero.device2.StringValue child : children) {
            child.setForceRefresh(forceRefresh);
        }
    }

    @Override
    public boolean evaluateVisibility(final Set visibilitySet) {
        for (eu.ixmero.device2.StringValue info : children) {
            if(info.checkVisibility(visibilitySet)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toStringValue(Object value) {
        AppLog.error("DO NOT USE THIS METHOD", new Exception());
        return null;
    }

    @Override
    public StatusValue getState() {
        return (StringValue) super.getState();
    }
}
