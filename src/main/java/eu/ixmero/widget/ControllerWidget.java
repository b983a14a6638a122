/*
 * Widget bound to a controller that is looked up lazily in ControllerRegistry by the controllerId
 * in its info. The constructor fetches it once, and if the registry returns null, each later
 * getController call tries again.
 */
package eu.ixmero.widget;

import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.widgetinfo.WidgetInfo;
import eu.ixmero.info.widgetinfo.WidgetWithControllerInfo;

public abstract class ControllerWidget extends InfoWidget {
	eu.ixmero.ft12.Controller controller;

	public ControllerWidget(WidgetWithControllerInfo info) {
		super(info);
		this.controller = getController();
	}

	@Override
	public WidgetWithControllerInfo getInfo() {
		return getWidgetWithControllerInfo();
	}

	public WidgetWithControllerInfo getWidgetWithControllerInfo() {
		return (WidgetWithControllerInfo) super.getInfo();
	}

	public final eu.ixmero.ft12.Controller getController() {
		if (controller == null) {
			controller = ControllerRegistry.getController(getWidgetWithControllerInfo().controllerId);
		}
		return controller;
	}
}
