/*
 * Common base for controller pollers: it declares the lifecycle calls and holds the shared cycle
 * counter and the gui types the loops skip. It also keeps a status whose changes are logged and
 * broadcast to listeners.
 */
package eu.ixmero.poller;

import eu.ixmero.ft12.Controller;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.util.AppLog;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

public abstract class Poller extends ObservableBase
{
    public enum PollerStatus { NONE, OK, CONNECTION_PROBLEM, LICENSING_PROBLEM}
    /**
     * Incremented by a polling thread and reset from callers on other threads, hence volatile.
     */
    protected volatile long cycleCount = 0;

    Collection<TopologyInfo.GuiType> ignoredGuiTypes = Arrays.asList(
        TopologyInfo.GuiType.NONE,
        TopologyInfo.GuiType.HIDDEN_NOT_REFRESHED,
        TopologyInfo.GuiType.PRESET);

    public abstract Controller getController();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void resetCycle();


    private AtomicReference<PollerStatus> status = new AtomicReference<>(PollerStatus.NONE);

    public final void setStatus(PollerStatus newStatus)
    {
        // getAndSet swaps atomically and returns the old status, so only a real change logs and
        // fires; setting OK twice in a row fires once.
        if (status.getAndSet(newStatus) != newStatus)
        {
            AppLog.info(getController().getInfo().name + " Poller status changed to " + newStatus);
            fireChanged();
        }
    }

    public final PollerStatus getStatus2()
        { return status.get(); }

    @Override
    public void addListener(Listener listener)
    {
        ObservableUtils.addListener(this, listener);
    }

    @Override
    public void addListenerAndFire(Listener listener, boolean fireNow)
    {
        ObservableUtils.addListenerAndFire(this, listener, fireNow);
    }

    @Override
    public void fireChanged()
    {
        ObservableUtils.fireListeners(this);
    }
}
