package eu.ixmero.controller.action.cloud;

import eu.ixmero.generic.Mapper;

final class CloudResultCallback implements Mapper
{
    private final GenericController controller;
    private final Mapper callback;

    @Override
    public final Object map(Object obj)
    {
        GenericController this2 = controller;

        Mapper callback2 = callback;

        // Every cloud reply is stored for the next link decision, but it reaches the caller only
        // while cloud is the current link.
        ActionResult result = this2.lastCloudMacResult = (ActionResult)obj;

        if (callback2 != null)
        {
            if (this2.currentController == this2.cloud)
            {
                callback2.map(result);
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
