/*
 * Callback for an action result and for a written value; AnalogDeviceValue converts either one to
 * a decimal state.
 */
package eu.ixmero.device.listeners;

import eu.ixmero.controller.action.cloud.ActionResult;

public interface ValueListener
{
    void onResult(ActionResult result);

    void onWritten(Object value);
}
