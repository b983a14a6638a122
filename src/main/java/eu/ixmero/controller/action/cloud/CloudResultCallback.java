/*
 * Wraps a probe action's callback for the cloud path: map stores each result in the owning
 * GenericController's lastCloudMacResult, passes it to the original callback only while cloud is
 * the current controller, and returns null.
 */
package eu.ixmero.controller.action.cloud;

import eu.ixmero.generic.Mapper;

final class CloudResultCallback implements Mapper
{
    private final GenericController controller;
    private final Mapper callback;

    @Override
    public final Object map(Object obj)
    {
        ActionResult result = controller.lastCloudMacResult = (ActionResult)obj;

        if (callback != null)
        {
            if (controller.currentController == controller.cloud)
            {
                callback.map(result);
            }
        }

        return null;
    }

    CloudResultCallback(GenericController controller, Mapper callback)
    {
        this.controller = controller;
        this.callback = callback;
    }
}
