/*
 * Keeps a one-bit controller register as a boolean, stamps each stored value with the current time
 * and notifies observers through ObservableUtils. Reads are built as ReadAction objects whose
 * callback turns a non-zero result character into true and stores it. submitRead also hands the
 * action to the controller, while createReadRequest only builds it for a caller to run.
 */
package eu.ixmero.climatix;

import eu.ixmero.data.climatix.action.ReadAction;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public final class BooleanRegister extends Register<Boolean> {
    boolean value;

    public BooleanRegister(String controller, RegisterType type, int addr) {
        super(controller, type, addr);
    }

    /**
     * A null value is logged and dropped, so neither the value nor the timestamp changes and
     * listeners are not fired.
     */
    final void storeValue(final Boolean value) {
        if (value == null) {
            AppLog.log(Level.WARN, "Can't store null value");
            return;
        }
        timestamp = System.currentTimeMillis();
        this.value = value;
        ObservableUtils.fireListeners(this);
    }

    @Override
    public final ReadAction submitRead() {
        if (getController() != null) {
            final ReadAction request = new ReadAction(this.id);
            request.callback = o -> {
                final ReadAction completed = request;
                if (completed.getResult() != null) {
                    final Boolean newValue = completed.getResult().charValue() != '\0';
                    storeValue(newValue);
                }
                return null;
            };
            getController().execute(request);
            return request;
        }
        // Without a controller nothing is queued and callers get null instead of a request.
        return null;
    }

    @Override
    public final ReadAction createReadRequest() {
        final ReadAction request = new ReadAction(this.id);
        request.callback = o -> {
            final ReadAction completed = request;
            if (completed.getResult() != null) {
                final Boolean newValue = completed.getResult().charValue() != '\0';
                storeValue(newValue);
            }
            return null;
        };
        return request;
    }

    @Override
    public final void addListener(ObservableBase.Listener l) {
        ObservableUtils.addListener(this, l);
    }

    @Override
    public final void addListenerAndFire(ObservableBase.Listener l, boolean direct) {
        ObservableUtils.addListenerAndFire(this, l, direct);
    }

    @Override
    public final void fireChanged() {
        ObservableUtils.fireListeners(this);
    }

    @Override
    public final int getBitWidth() {
        return 1;
    }
}
