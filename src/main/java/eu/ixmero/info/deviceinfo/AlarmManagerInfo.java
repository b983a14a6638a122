/*
 * Keeps count AlarmListInfo entries for one controller and exposes their bindings as one list.
 * createBindings grows or shrinks the list to count, numbering new entries from 1 and making them
 * read-only inner entries with this controller's id. getBindings joins the entries' bindings once
 * and caches the result until createBindings resizes the list. createListInfo is the hook through
 * which a subclass picks the kind of entry.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.TopologyInfo.GuiType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wrapper for all available AlarmListInfos
 */
public class AlarmManagerInfo extends DeviceInfo {
	
	private static final long serialVersionUID = 1764982096900836722L;
	
	protected List<AlarmListInfo> listInfos;
	protected int count;
	protected transient List<BindingInfo> bindingCache;
	
	/**
	 * @param controllerId controller to which all bindings of this listInfo should be associated to
	 */
	public AlarmManagerInfo(String controllerId, int count) {
		this("AlarmManager", controllerId, count);
	}
	
	protected AlarmManagerInfo(String name, String controllerId, int count) {
		super(name);
	
		setControllerId(controllerId);
		// A negative count leaves count at 0, so only the empty list already made by
		// setControllerId remains.
		if(count<0) {
			return;
		}
		this.count = count;
		createBindings();
		notifyChanged();
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Arrays.asList(
				GuiType.ALARM_DEFAULT
			);
	}
	
	public final AlarmListInfo getListInfo(int offset) {
		// Returns null both when the offset is out of range and when there is no list yet.
		try {
			return listInfos.get(offset);
		} catch(Exception e) {
			return null;
		}
	}
	
	@Override
	public final void setControllerId(String controllerId) {
		super.setControllerId(controllerId);
		// Dropping the list makes createBindings rebuild every entry, so each one gets the new
		// controller id; existing entries are not updated in place.
		listInfos = null;
		createBindings();
	}

	@Override
	public final List<BindingInfo> getBindings() {
		if(listInfos==null) {
			return new ArrayList<>();
		}
		if(bindingCache==null) {
			bindingCache = new ArrayList<>();
			for(AlarmListInfo listInfo : listInfos) {
				bindingCache.addAll(listInfo.getBindings());
			}
		}
		return bindingCache;
	}
	
	public final int getCount() {
		return count;
	}
	
	/**
	 * override this when you want to handle history differently
	 */
	protected AlarmListInfo createListInfo(int id) {
		return new AlarmListInfo(id, false);
	}
	
	@Override
	protected final void createBindings() {
		if(count<0) {
			return;
		}
		if(listInfos == null) {
			listInfos = new ArrayList<>();
		}
		if(listInfos.size() == count) {
			// nothing to do
			return;
		}
		bindingCache = null;
		if(listInfos.size() < count) {
			AlarmListInfo listInfo;
			// Example: with 2 entries and count 5, entries with ids 3, 4 and 5 are appended; with
			// count 1, the last entry is removed instead.
			for(int i=listInfos.size(); i<count; i++) {
				listInfo = createListInfo(i+1);
				listInfo.setControllerId(getControllerId());
				listInfo.setReadonly(true);
				listInfo.setInner(true);
				listInfos.add(listInfo);
			}
		} else {
			// too many elements available -> delete from end
			int toRemove = listInfos.size()-count;
			for(int i=0; i<toRemove; i++) {
				listInfos.remove(listInfos.size()-1);
			}
		}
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
