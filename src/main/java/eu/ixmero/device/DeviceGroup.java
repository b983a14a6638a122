package eu.ixmero.device;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.OrderedSet;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.Visibility;
import eu.ixmero.util.AppLog;
import eu.ixmero.widget.HeaderWidget;
import eu.ixmero.widget.NavigationWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.log4j.Level;

/**
 * group of devices; iterating it also traverses nested groups
 */
public class DeviceGroup extends AbstractDevice implements Iterable<AbstractDevice>
{

	/**
	 * Sorts subgroups into getExcludedSubGroups or getIncludedSubGroups.
	 */
	public boolean excluded;

	protected OrderedSet<AbstractDevice> children = new OrderedSet<>();

	public DeviceGroup(DeviceGroupInfo info)
	{
		super(info);
	}

	public DeviceGroup(DeviceGroupInfo info, Collection<AbstractDevice> children)
	{
		this(info);
		
		// A null collection gives an empty group.
		this.children = children != null ? new OrderedSet<>(children) : new OrderedSet<>();
	}
	
	public final DeviceGroupInfo getGroupInfo()
	{
		return (DeviceGroupInfo)super.getInfo();
	}

	/**
	 * group is visible if it is shown when empty or if one of its members
	 * (other than header and navigation widgets) is visible.
	 */
	@Override
	protected final boolean evaluateVisibility(Set<AbstractDevice> targeting)
	{
		try
		{
			return getGroupInfo().isShowWhenEmpty() || IterableUtils.matchesAny(children,
					device -> device.checkVisibility(targeting) && !(device instanceof HeaderWidget) && !(device instanceof NavigationWidget)); //support circular dependencies
		}
		catch (Exception e)
		{
			// A failing child check is logged and, when a theme store is set, marks the config as
			// not fully compatible, and the group is hidden.
			AppLog.log(Level.ERROR, e);
			if (GlobalContext.themeStore != null)
			{
				GlobalContext.themeStore.setFullyCompatible(false);
			}
			return false;
		}
	}
	
	@Override
	public final boolean isAccessible()	
	{
		// A group that is shown when empty depends only on its own access rules. Otherwise its
		// children are also consulted.
		return super.isAccessible() || !getGroupInfo().isShowWhenEmpty() && IterableUtils.matchesAll(children, TargetActivePredicate.getInstance());
	}

	/**
	 * returns the direct children of this group
	 */
	public final Collection<AbstractDevice> getChildren()
	{
		return CollectionUtils.unmodifiableCollection(children);
	}
	
	public final Iterable<DeviceGroup> getSubGroups()
	{
		return IteratorUtils.asIterable(subGroupIterator()); 
	}

	public final Iterable<BaseDevice<?>> getDevices()
	{
		return IteratorUtils.asIterable(deviceIterator());
	}

	/**
	 * getAllDevices uses group members und subgroups recursively
	 */
	public final Iterable<BaseDevice<?>> getAllDevices()
	{
		return IterableUtils.unmodifiableIterable(IteratorUtils.asIterable(devicesOf(iterator())));
	}

	public final Collection<String> getAllDeviceNames()
	{
		return CollectionUtils.unmodifiableCollection(CollectionUtils.collect(IteratorUtils.asIterable(devicesOf(iterator())), ControlValueExtractor.getInstance()));
	}

	public final boolean isConfigured()
	{
		return getGroupInfo().isFlat();
	}
	
	public AbstractDevice findDeviceByUid(String uid)
	{
		// A null uid finds nothing. The group's own uid returns the group itself before any nested
		// member is searched.
		if (uid == null) return null;

		AbstractDevice result = null;
		
		if (uid.equals(((DeviceGroupInfo)super.getInfo()).getUid()) )
		{
			return this;
		}
		
		result = CollectionUtils.find(IteratorUtils.asIterable(iterator()), (Predicate<AbstractDevice>)(device -> uid.equals(device.info.getUid())));

		return result;
	}

	/**
	 * finds this group or a nested group by uid
	 */
	public DeviceGroup findSubGroupByUid(String uid)
	{
		if (uid == null) return null;

		if (uid.equals(((DeviceGroupInfo)super.getInfo()).getUid()) )
		{
			return this;
		}
		
		return CollectionUtils.find(IteratorUtils.asIterable(subGroupsOf(iterator())), (Predicate<DeviceGroup>)(group -> uid.equals(group.info.getUid())));
	}

	public BaseDevice<?> findOutputByUid(final String uid)
	{
		return CollectionUtils.find(IteratorUtils.asIterable(devicesOf(iterator())), (Predicate<BaseDevice<?>>)(command -> command.getDeviceInfo().getUid().equals(uid)));
	}

	/**
	 * finds the group that directly contains the device with the given uid
	 */
	public final DeviceGroup findSubGroupOf(final String uid)
	{
		// Null when no nested device has the uid.
		final BaseDevice<?> output = findOutputByUid(uid);
		
		return output == null ? null : CollectionUtils.find(IteratorUtils.asIterable(subGroupsOf(iterator())), ContainsDevicePredicate.forDevice(output));
	}

	public final List<DeviceGroup> getExcludedSubGroups()
	{
		return new ArrayList<>(CollectionUtils.select(IteratorUtils.asIterable(subGroupIterator()), FlaggedGroupFilter.getInstance()));
	}

	public final List<DeviceGroup> getIncludedSubGroups()
	{
		return new ArrayList<>(CollectionUtils.select(IteratorUtils.asIterable(subGroupIterator()), UnflaggedGroupFilter.getInstance()));
	}

	/**
	 * iterates through devices in all nested groups
	 *  
	 */
	@Override
	public Iterator<AbstractDevice> iterator()
	{
		org.apache.commons.collections4.iterators.IteratorChain<AbstractDevice> it = new org.apache.commons.collections4.iterators.IteratorChain<>();
		
		it.addIterator(IteratorUtils.unmodifiableIterator(children.iterator()));
		
		// Each child that is itself iterable adds its own iterator after this group's children,
		// which makes the traversal recursive.
		for (AbstractDevice dev : children)
		{
			if (dev instanceof Iterable<?>)
			{
				it.addIterator(((Iterable<AbstractDevice>)dev).iterator());
			}
		}

		return it;
	}
	
	private Iterator<DeviceGroup> subGroupIterator()
	{
		return subGroupsOf(IteratorUtils.unmodifiableIterator(children.iterator()));
	}
	
	final Iterator<BaseDevice<?>> deviceIterator()
	{
		return devicesOf(IteratorUtils.unmodifiableIterator(children.iterator()));
	}
	
	/*
	 * filters the given devices down to groups
	 */
	private static Iterator<DeviceGroup> subGroupsOf(Iterator<AbstractDevice> it)
	{
		return IteratorUtils.transformedIterator(IteratorUtils.filteredIterator(it, TargetEnabledPredicate.getInstance()), TargetIdExtractor.getInstance());
	}
	
	/*
	 * filters the given devices down to base devices
	 */
	private static Iterator<BaseDevice<?>> devicesOf(Iterator<AbstractDevice> it)
	{
		return IteratorUtils.transformedIterator(IteratorUtils.filteredIterator(it, TargetSelectedPredicate.getInstance()), TargetValueExtractor.getInstance());
	}

	/**
	 * Adds what the visibility of this group and its sub groups depends on (the group's tab and
	 * drawer entry); the devices of a page are added by the page itself.
	 */
	public void collectVisible(Collection<BaseDevice<?>> collection)
	{
		onItemsChanged(collection);
		for (DeviceGroup group : getSubGroups())
		{
			group.collectVisible(collection);
		}
	}

	static boolean isTargetEnabled(AbstractDevice device)
	{
		return device instanceof DeviceGroup;
	}

	static DeviceGroup getTargetId(AbstractDevice device)
	{
		return (DeviceGroup) device;
	}

	static boolean isTargetSelected(AbstractDevice device)
	{
		return device instanceof BaseDevice;
	}

	static BaseDevice<?> getTargetValue(AbstractDevice device)
	{
		return (BaseDevice<?>) device;
	}

	/**
	 * the uid of the device, as collected by getAllDeviceNames
	 */
	static String getControlValue(BaseDevice<?> device)
	{
		return device.getDeviceInfo().getUid();
	}

	static boolean isTargetWritable(AbstractDevice device)
	{
		return !device.isReadOnly();
	}

	static void refreshAll(DeviceGroup group)
	{
		for (BaseDevice<?> device : group.getAllDevices())
		{
			device.refresh(false, false);
		}
	}

	public final boolean addDevice(AbstractDevice hi)
	{
		// Listener and refresh happen only when add reports a new child; a rejected add returns
		// false with no side effects.
		if (children.add(hi))
		{
			// Only accessible children drive the group's visibility, matching
			// getVisibilityTargets.
			if (hi.isAccessible())
			{
				hi.addListener(false, ChangeEvent.CHANGE, getVisibilityCallback());
			}
			
			// Refreshes only if an accessible child or an earlier resolve has already created the
			// callback.
			if (visibilityCallback != null)
			{
				visibilityCallback.refresh();
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public String toString()
	{
		return "GROUP: " + getName();
	}
	
	@Override
	protected final void resolveLinks(DeviceGroup rootGroup)
	{
		// Own links first, then each child, all resolved against the same root group.
		super.resolveLinks(rootGroup);
		
		for (AbstractDevice dev : children)
		{
			dev.resolveLinks(rootGroup);
				
			if (dev.isAccessible())
			{
				dev.addListener(true, ChangeEvent.CHANGE, getVisibilityCallback());
			}
		}
	}
	
	@Override
	protected final void fireVisibilityChange()
	{
		super.fireVisibilityChange();
		
		for (AbstractDevice dev : children)
		{
			dev.fireVisibilityChange();
		}
	}
	
	@Override
	protected final Map<String, AbstractDevice> getVisibilityTargets()
	{
		Map<String, AbstractDevice> myTargets = super.getVisibilityTargets();
		
		Map<String, AbstractDevice> refresherTargets = new HashMap<>();
		
		if (myTargets != null)
		{
			refresherTargets.putAll(myTargets);
		}
		
		for (AbstractDevice dev : children)
		{
			if (dev.isAccessible()) //always include accessible resources in visibility computation
			{
				refresherTargets.put(dev.info.getUid(), dev);
			}
		}
		
		// Returns null rather than an empty map when nothing is targeted, like the base version.
		return refresherTargets.isEmpty() ? null : refresherTargets;
	}
	
	@Override
	protected final Refreshable getVisibilityCallback()
	{
		if (visibilityCallback == null)
		{
			// hidden if the dynamic rules fail, or if the group is not shown when empty and no member is visible and active
			visibilityCallback = () -> {
				boolean groupVisible;
				
				// Members are judged by isVisible and isActive, so a member whose check throws
				// counts as hidden.
				if (getGroupInfo().hasDynamicVisibilityRules() && !Visibility.computeVisibility(getGroupInfo().name, getGroupInfo().getDynamicVisibilityRules(), getVisibilityTargets())
						|| !getGroupInfo().isShowWhenEmpty() && !IterableUtils.matchesAny(children,
								dev -> !(dev instanceof HeaderWidget) && !(dev instanceof NavigationWidget) && dev.isVisible() && dev.isActive()))
				{
					groupVisible = false;
				}
				else
				{
					groupVisible = true;
				}
				
				// Listeners are notified only when the group's visibility actually changes.
				if (visible != groupVisible)
				{
					visible = groupVisible;
					notifyListeners(ChangeEvent.CHANGE);
				}
			};
		}
			
		return visibilityCallback;
	}

	public final String getIcon()
	{
		return ((DeviceGroupInfo)super.getInfo()).icon;
	}

}
