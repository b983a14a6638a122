/*
 * Polls a Modbus client by pairing the client's push executor with a CloudPoller for the same
 * client. start seeds the executor and then starts the cloud loop. pause passes null to
 * startPushExecutor and pauses the loop. reset and resetCycle do nothing, so the inner
 * CloudPoller's cycle count is never cleared through this class.
 */
package eu.ixmero.poller;

import eu.ixmero.climatix.RegisterDatabase;
import eu.ixmero.ft12.Controller;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.generic.ObservableUtils;

public final class ControllerPoller extends Poller
{
    ClimatixModbusClient controller;
    CloudPoller cloudPoller;

    public ControllerPoller(ClimatixModbusClient controller)
    {
        this.controller = controller;
        cloudPoller = new CloudPoller(controller);
    }

    @Override
    public Controller getController()
    {
        return controller;
    }

    @Override
    public synchronized void start()
    {
        // The push executor is seeded with all register values stored under this controller's id.
        controller.startPushExecutor(RegisterDatabase.readAllValues(controller.getInfo().getUid()));
        cloudPoller.start();
    }

    @Override
    public void pause()
    {
        controller.startPushExecutor(null);
        cloudPoller.pause();
    }

    @Override
    public void stop()
    {
        pause();
    }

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

    @Override
    public void resetCycle()
    {
    }

    @Override
    public void reset()
    {
    }
}
