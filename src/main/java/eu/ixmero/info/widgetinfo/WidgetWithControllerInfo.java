package eu.ixmero.info.widgetinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.BindingsInterface;
import eu.ixmero.info.ChangeType;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * This is the base class for widgets that are bound to a controller.
 * 
 * It also has a string field which contains the id of the controller.
 * 
 * @see TrendsWidgetInfo
 */
public abstract class WidgetWithControllerInfo extends WidgetInfo implements BindingsInterface
{
	
	private static final long serialVersionUID = -6538684512113221121L;
	
	public String controllerId;

	/**
	 * Being package-private, this constructor can only be called by subclasses in this package.
	 */
	WidgetWithControllerInfo(final String uid)
	{
		super(uid);
	}
	
	@Override
	public final List<BindingInfo> getBindings()
	{
		// Widgets of this kind never report bindings of their own.
		return Collections.emptyList();
	}
	
	/**
	 * This notifies listeners with MAPPING, but controllerId is public, so a direct write skips
	 * the notification.
	 */
	public final void setControllerId(final String newControllerId)
	{
		if ( !ObjectUtils.equals(controllerId, newControllerId) ) {
			controllerId = newControllerId;
			fireChange(ChangeType.MAPPING);
		}
	}
}
