/*
 * Groups string devices under a hidden GUI type and gathers its binding lists from the children.
 * One shared listener forwards the children's change events to this group's own listeners.
 * initialize creates the child list and that listener and attaches the listener to every child.
 * addChild depends on both, so initialize must run first.
 */
package eu.ixmero.info.deviceinfo;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.info.Info;
import eu.ixmero.info.InfoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.IteratorUtils;

/**
Describes device which groups several string devices.
Available GUI types are:
	{@link GuiType#HIDDEN_REFRESHED}
*/
public class MultiStringDeviceInfo extends DeviceInfo {
	private static final long serialVersionUID = -532415555274897259L;


	/**
	 * Transient, so initialize rebuilds it after deserialization.
	 */
	protected transient InfoListener changeListener;
	protected List<StringDeviceInfo> children;
	
	public MultiStringDeviceInfo(String label) {
		super(label);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
		if (children == null) {
			children = new ArrayList<>();
		}
		if (changeListener == null) {
			// Forwards a child's notification, with its change type, to this group's listeners,
			// and passes the info from the second handler to fireChangeFor.
			changeListener = InfoListener.fromHandlers((info,changeType) -> notifyListeners(info, changeType), info -> fireChangeFor(info));
		}
		
		for (StringDeviceInfo child : children) {
			// Each child is initialized before the shared listener is attached to it.
			child.initialize();
			child.addListener(changeListener);
		}
	}
	
	
	@Override
	public List<GuiType> getSupportedGuiTypes() {
		return Arrays.asList(GuiType.HIDDEN_REFRESHED);
	}
	public final boolean isValid() {
		// True only when every binding the children report has a generic JSON id; a group with no
		// bindings counts as valid.
		for (BindingInfo binding : getBindings()) {
			if (!binding.hasGenericJsonId()) {
				return false;
			}
		}
		
		return true;
	}
	@Override
	public final List<BindingInfo> getBindings() {
		List<BindingInfo> ret = new ArrayList<>();
		if (children != null) {
			for (StringDeviceInfo analog : children) {
				ret.addAll(analog.getBindings());
			}
		}
		return ret;
	}
	@Override
	public final List<BindingInfo> getAllBindings() {
		List<BindingInfo> ret = new ArrayList<>();
		if (children != null) {
			for (StringDeviceInfo child : children) {
				ret.addAll(child.getAllBindings());
			}
		}
		return ret;
	}

	
	@Override
	public String getControllerId() {
		return null;
	}

	
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Iterator<Info> iterator() {
		return (Iterator<Info>)((Iterator)IteratorUtils.unmodifiableIterator(
				IteratorUtils.arrayIterator(
						children.toArray())));
	}

	@Override
	public final BindingInfo getReadBinding() {
		return null;
	}
	@Override
	public final BindingInfo getWriteBinding() {
		return null;
	}
	public final void addChild(StringDeviceInfo info) {
		synchronized (children) {
			// Marks the child as inner, then attaches the shared listener so the child's later
			// changes reach this group.
			info.setInner(true);
			this.children.add(info);
			info.addListener(changeListener);
			notifyChanged();
		}
	}
}
