/*
 * Records each cloud-route result for the read that picks the connection type on the
 * SwitchingController, and passes it to the wrapped callback only while cloud is the current
 * route, so the caller sees one answer per read; map returns null.
 */
package eu.ixmero.climatix.json;

import eu.ixmero.generic.Mapper;

final class CloudMacCallback implements Mapper
{

    private final SwitchingController controller;
    private final Mapper delegate;

    CloudMacCallback(SwitchingController controller, Mapper delegate)
    {
        this.controller = controller;
        this.delegate = delegate;
    }

    @Override
    public Object map(Object input) {
        controller.lastCloudMacResult = (ClimatixJSON) input;
        if(delegate != null && controller.currentController == controller.cloud) {
            delegate.map(controller.lastCloudMacResult);
        }
        return null;
    }
}
