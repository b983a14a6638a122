/*
 * Groups analog devices and owns no bindings itself. Its binding lists are built by concatenating
 * those of its children, and the children are initialized along with the group. It has no read
 * binding, write binding or controller id.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.Info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.IteratorUtils;

/**
Describes device which groups several analog devices.
Available GUI types are:
	{@link GuiType#MULTI_ANALOG_DEFAULT}
*/
public class MultiAnalogDeviceInfo extends DeviceInfo {
	private static final long serialVersionUID = -532416278274897259L;

	private List<AnalogDeviceInfo> analogs;

	protected MultiAnalogDeviceInfo() {
		super(null);
	}
	@Override
	public final void initialize() {
		// The base step runs before the list is created; with analogs null, getAllBindings is
		// empty, so no bindings are created for the group itself.
		super.initialize();
		if (analogs == null) {
			analogs = new ArrayList<>();
		}
		for (AnalogDeviceInfo analog : analogs) {
			analog.initialize();
		}
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes() {
		return Arrays.asList(GuiType.MULTI_ANALOG_DEFAULT);
	}
	@Override
	public final List<BindingInfo> getBindings() {
		List<BindingInfo> ret = new ArrayList<>();
		if (analogs != null) {
			for (AnalogDeviceInfo analog : analogs) {
				ret.addAll(analog.getBindings());
			}
		}
		return ret;
	}
	@Override
	public final List<BindingInfo> getAllBindings() {
		List<BindingInfo> ret = new ArrayList<>();
		if (analogs != null) {
			for (AnalogDeviceInfo analog : analogs) {
				// Uses each child's getAllBindings rather than getBindings, so bindings a child
				// filters out of getBindings are still included.
				ret.addAll(analog.getAllBindings());
			}
		}
		return ret;
	}

	@Override
	public final BindingInfo getReadBinding() {
		return null;
	}
	@Override
	public final BindingInfo getWriteBinding() {
		return null;
	}
	@Override
	public final String getControllerId() {
		return null;
	}
	

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Iterator<Info> iterator() {
		// Iterates over a snapshot array of the children, wrapped so that remove is not supported;
		// initialize must have created the list first.
		return (Iterator<Info>)((Iterator)IteratorUtils.unmodifiableIterator(
				IteratorUtils.arrayIterator(
						analogs.toArray())));
	}
	
	public final List<AnalogDeviceInfo> getChildren() {
		// Copies under the list's lock, so callers get a snapshot they may change freely.
		synchronized (analogs) {
			return new ArrayList<>(analogs);			
		}
	}
}
