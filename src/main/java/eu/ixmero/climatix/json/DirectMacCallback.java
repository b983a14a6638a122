/*
 * Records each direct-route result for the read that picks the connection type on the
 * SwitchingController, and forwards it to the wrapped callback only while direct is the current
 * route; the cloud twin does the same for its route, and map returns null.
 */
package eu.ixmero.climatix.json;

import eu.ixmero.generic.Mapper;

final class DirectMacCallback implements Mapper
{

    private final SwitchingController controller;
    private final Mapper delegate;

    DirectMacCallback(SwitchingController controller, Mapper delegate)
    {
        this.controller = controller;
        this.delegate = delegate;
    }

    @Override
    public Object map(Object input) {
        controller.lastDirectMacResult = (ClimatixJSON) input;
        if(delegate != null && controller.currentController == controller.direct) {
            delegate.map(controller.lastDirectMacResult);
        }
        return null;
    }
}
