/*
 * One read-only alarm list entry with nine bindings, each for one field of an alarm such as its
 * date, text or class. The constructor builds all of them at once, and getBindings hands them to
 * the owning AlarmManagerInfo, which joins the bindings of all its entries. There is no single
 * read or write binding, so both getters return null.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.TopologyInfo.GuiType;

import java.util.Arrays;
import java.util.List;

public class AlarmListInfo extends DeviceInfo {
	
	private static final long serialVersionUID = 1754982096900836722L;
	
	public boolean isHistory;
	public BindingInfo dateBinding;
	public BindingInfo timeBinding;
	public BindingInfo objectTypeBinding;
	public BindingInfo objectIdBinding;
	public BindingInfo eventMemberBinding;
	public BindingInfo eventStateBinding;
	public BindingInfo valueStateBinding;
	public BindingInfo alarmTextBinding;
	public BindingInfo eventClassBinding;
	
	public AlarmListInfo(int id, boolean isHistory) {
		super("AlarmListItem" + id);
		this.isHistory = isHistory;
		
		// non-history items are offset by 50
		int idOffset = isHistory ? 0 : 50;
		
		dateBinding			= new BindingInfo("Date",			true,		38,			id+idOffset,	0	);
		timeBinding			= new BindingInfo("Time",			true,		38,			id+idOffset,	1	);
		objectTypeBinding	= new BindingInfo("ObjectType",		true,		38,			id+idOffset,	2	);
		objectIdBinding		= new BindingInfo("ObjectID",		true,		38,			id+idOffset,	3	);
		eventMemberBinding	= new BindingInfo("EventMember",	true,		38,			id+idOffset,	5	);
		eventStateBinding	= new BindingInfo("EventState",		true,		38,			id+idOffset,	4	);
		valueStateBinding	= new BindingInfo("ValueState",		true,		38,			id+idOffset,	8	);
		alarmTextBinding	= new BindingInfo("AlarmText",		true,		38,			id+idOffset,	9	);
		eventClassBinding	= new BindingInfo("EventClass",		true,		38,			id+idOffset,	6	);
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Arrays.asList(
				GuiType.ALARM_DEFAULT
			);
	}

	@Override
	public final List<BindingInfo> getBindings() {
		// A new list is built on each call, in the order of the fields above.
		return Arrays.asList(
				dateBinding,
				timeBinding,
				objectTypeBinding,
				objectIdBinding,
				eventMemberBinding,
				eventStateBinding,
				valueStateBinding,
				alarmTextBinding,
				eventClassBinding
			);
	}
	
	@Override
	public final boolean isReadonly() {
		return true;
	}
	
	@Override
	public final BindingInfo getReadBinding() {
		return null;
	}
	
	@Override
	public final BindingInfo getWriteBinding() {
		return null;
	}
}
