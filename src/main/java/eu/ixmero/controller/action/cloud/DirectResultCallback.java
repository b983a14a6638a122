/*
 * Wraps a probe action's callback for the direct path: map stores each result in the owning
 * GenericController's lastDirectMacResult, passes it to the original callback only while direct is
 * the current controller, and returns null.
 */
package eu.ixmero.controller.action.cloud;

import eu.ixmero.generic.Mapper;

final class DirectResultCallback implements Mapper
{
    private final GenericController controller;
    private final Mapper callback;

    @Override
    public final Object map(Object obj)
    {
        ActionResult result = controller.lastDirectMacResult = (ActionResult)obj;

        if (callback != null)
        {
            if (controller.currentController == controller.direct)
            {
                callback.map(result);
            }
        }

        return null;
    }

    DirectResultCallback(GenericController controller, Mapper callback)
    {
        this.controller = controller;
        this.callback = callback;
    }
}
