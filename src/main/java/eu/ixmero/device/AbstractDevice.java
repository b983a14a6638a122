/*
 * Base for every displayed device: holds its topology info and derives the name, size mode,
 * visibility, access and writability from it. resolveLinks must run once the tree is built: it
 * calls refreshState, then finds dynamic visibility targets and a StringValue name override under
 * the root group and registers callbacks on them. Those callbacks recompute the cached visible
 * flag or pass on CHANGE events. checkVisibility walks through enablement, client kind, role
 * access, a visibility reference and the subclass check, while isActive reads only the cached
 * flags; dispose removes the callbacks again.
 */
package eu.ixmero.device;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.StringValue;
import eu.ixmero.device.listeners.CollectionListener;
import eu.ixmero.info.Access;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.info.SecuredInfo;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.Visibility;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.RoleAccess;
import eu.ixmero.util.SafeExecutor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * parent class for all Devices
 */
public abstract class AbstractDevice extends StateUpdateRegistrator implements CollectionListener
{
	DeviceGroup parentGroup;

	/**
	 * Set by resolveLinks when the name override target is a StringValue; while set, its state
	 * replaces info.name in both name getters.
	 */
	public StringValue nameOverride;

	private boolean enabled = true;
	private boolean initial = true;

	protected boolean visible = true;
	/**
	 * permitted holds the read right from RoleAccess, and writable records whether any current
	 * role resolves to READ_WRITE; refreshState recomputes both.
	 */
	private boolean permitted = true;
	private boolean writable = true;

	public TopologyInfo info;
	
	/**
	 * Devices named by dynamic visibility rules, keyed by uid; null until resolveLinks finds one.
	 */
	private Map<String, AbstractDevice> visibilityTargets;
	/**
	 * Created lazily and kept, so the same instance registered on targets can later be passed to
	 * removeListener.
	 */
	protected Refreshable visibilityCallback;
	private Refreshable nameCallback;
	
	protected abstract boolean evaluateVisibility(Set<AbstractDevice> childrenTargeting);

	/**
	 * creates a device out of a deviceInfo
	 */
	public AbstractDevice(TopologyInfo info)
	{
		if (info == null)
		{
			throw new RuntimeException("Creating device with null Info");
		}
			
		this.info = info;		
	}
	
	public TopologyInfo getInfo()
	{
		return info;
	}

	public final boolean isDefaultSize()
	{
		return getInfo().getSize() == TopologyInfo.Size.DEFAULT;
	}

	public final boolean isBestFit()
	{
		return getInfo().getSize() == TopologyInfo.Size.BEST_FIT;
	}

	public final boolean isFitToScreen()
	{
		return getInfo().getSize() == TopologyInfo.Size.FIT_TO_SCREEN;
	}

	/**
	 * gets device name, or the state text of the name override if one is linked
	 */
	public final String getName()
	{
		if (nameOverride != null)
		{
			return nameOverride.getStateText();
		}
		
		return info.name;
	}
	
	/**
	 * gets display name (incl. dynamic / translated)
	 */
	public final String getDisplayName()
	{
		if (nameOverride != null)
		{
			return nameOverride.getFormattedState();
		}
		
		if (getInfo().isTranslateName())
		{
			return TranslationManager.translate(info.name);
		}
		else
		{
			return info.name;
		}
	}

	/**
	 * indicates whether this device is enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public boolean isInitial()
	{
		return initial;
	}

	public final void activate(boolean positive)
	{
		// Clears the initial mark and turns a disabled device back on.
		initial = false;
		
		if (!enabled)
		{
			enabled = true;
		}
	}
	
	/**
	 * determines whether this device
	 *  - is enabled
	 *  - matches the current kind of client
	 *  - is accessible or readable
	 *  - passes its visibility reference and its own visibility evaluation
	 */
	public final boolean checkVisibility(Set<AbstractDevice> targeting)
	{
		// The set holds the devices on the current reference chain. It is copied before this
		// device is added, so only ancestors count as a cycle. Example: A references B and B
		// references A; A passes {A} to B, B passes {A, B} back to A, and A finds itself and
		// returns false.
		if (targeting.contains(this))
		{
			AppLog.error("Visibility cycle detected in " + getName() + " " + info.getUid());
			return false; //cycle detected
		}
		else
		{
			targeting = new HashSet<>(targeting);
			targeting.add(this);
		}
		
		if (!isEnabled())
		{
			return false;
		}
		
		TopologyInfo info = getInfo();		
		TopologyInfo.DeviceType dt = info.deviceType == null ? TopologyInfo.DeviceType.ANY : info.deviceType;
		
		boolean deviceMatches = false;
		
		// The combined kinds use a single test each: MOBILE_DESKTOP means not local, MOBILE_TP
		// means not Windows, and DESKTOP_TP means local or Windows.
		switch (dt)
		{
			case ANY: 
				deviceMatches = true;
				break;
				
			case MOBILE:
				if (!GlobalContext.isLocal() && !GlobalContext.isWindows)
				{
					deviceMatches = true;
				}
				break;
				
			case DESKTOP:
				if (GlobalContext.isWindows)
				{
					deviceMatches = true;
				}
				break;
				
			case TP:
				if (GlobalContext.isLocal())
				{
					deviceMatches = true;
				}
				break;
				
			case MOBILE_DESKTOP:
				if (!GlobalContext.isLocal())
				{
					deviceMatches = true;
				}
				break;
				
			case MOBILE_TP:
				if (!GlobalContext.isWindows)
				{
					deviceMatches = true;
				}
				break;
				
			case DESKTOP_TP:
				if (GlobalContext.isLocal() || GlobalContext.isWindows)
				{
					deviceMatches = true;
				}
				break;	
		}
		
		if (!deviceMatches)
		{
			return false;
		}
		
		// A device that fails the accessibility test is still shown when the current user can read
		// it.
		if (!isAccessible())
		{
			if (!RoleAccess.canRead(this))
			{
				return false;
			}
		}
		
		// A reference whose uid has no matching output hides this device.
		if (GlobalContext.sessionManager != null && info.visibilityReference != null)
		{
			if (GlobalContext.sessionManager.findOutputByUid(info.visibilityReference) != null)
			{
				boolean targetVisibility = GlobalContext.sessionManager.findOutputByUid(info.visibilityReference).checkVisibility(targeting);
				boolean inverse = !targetVisibility;

				TopologyInfo ninfo = getInfo();
				
				boolean config = ninfo.visibilityReferenceInverted == null ? TopologyInfo.defaultVisibilityReferenceInverted : ninfo.visibilityReferenceInverted.booleanValue();

				// Without inversion the device hides when the referenced output is hidden, and
				// with inversion it hides when that output is visible. Example: config false and a
				// hidden target give inverse true, which equals !config, so the result is false.
				if (inverse == !config)
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}

		return evaluateVisibility(targeting);
	}
	
	public final boolean isVisible()
	{
		return SafeExecutor.runSafely(VisibilitySupplier.wrap(this), Boolean.FALSE, getName() + " (" + info.getUid() + ")");
	}

	/**
	 * checks if the device is active and visible. 
	 * Compared to isVisible() this method only takes the local variable.
	 * isVisible() will also traverse visibility dependencies.
	 */
	public boolean isActive()
	{
		return visible && permitted;
	}

	/**
	 * true if the info has dynamic visibility rules, otherwise only if some roles
	 * are granted access and some are denied it
	 */
	public boolean isAccessible()
	{
		if (!getInfo().hasDynamicVisibilityRules())
		{
			SecuredInfo info = getInfo();
			
			boolean accessible = true;
			
			if (GlobalContext.themeStore != null)
			{
				boolean hasPermission;
				boolean hasDenial;
				
				// The not-logged-in role sets the starting flags: an explicit NONE, or a DEFAULT
				// while the theme default is NONE, counts as a denial, and anything else counts as
				// a grant.
				if (info.getPermission(RoleInfo.NOT_LOGGED_IN) != Access.DEFAULT ? info.getPermission(RoleInfo.NOT_LOGGED_IN) == Access.NONE : GlobalContext.themeStore.resolveDefaultAccess() == Access.NONE)
				{
					hasPermission = false;
					hasDenial = true;
				}
				else
				{
					hasPermission = true;
					hasDenial = false;
				}
				
				// Each theme role adds a grant or a denial in the same way. Example: not logged in
				// denied and one role allowed gives both flags true, so the device is accessible;
				// if every role is granted, it is not.
				for (RoleInfo role : GlobalContext.themeStore.roles.findAllOfType(RoleInfo.class))
				{
					if (info.getPermission(role) != Access.DEFAULT ? info.getPermission(role) == Access.NONE : role.getDefaultAccess() == Access.NONE)
					{
						hasDenial = true;
					}
					else
					{
						hasPermission = true;
					}
				}

				accessible = hasPermission && hasDenial;
			}
			
			if (!accessible)
			{
				return false;
			}
		}
		
		return true;
	}
	
	public boolean isReadOnly()
	{
		return isLocked();
	}

	public boolean isLocked()
	{
		return !writable;
	}
		
	public void refreshState()
	{
		// The old values are saved first, so CHANGE fires only when isActive flips and META only
		// when writability flips.
		boolean oldActive = isActive(); 
		boolean oldWritable = writable;
		
		permitted = RoleAccess.canRead(this);
		
		SecuredInfo info = getInfo();

		boolean isW = false;

		if (info != null && GlobalContext.roles != null)
		{
			for (RoleInfo role : GlobalContext.roles)
			{
				Access access = info.getPermission(role);
				
				// Unset access falls back to the theme default for a null or not-logged-in role
				// and to the role's own default otherwise. With no role list, writable becomes
				// false.
				if (access == null || access == Access.DEFAULT)
				{
					if (role == null || RoleInfo.NOT_LOGGED_IN.getUid().equals(role.getUid()))
					{
						access = GlobalContext.themeStore.resolveDefaultAccess();
					}
					else
					{
						access = role.getDefaultAccess();
					}
				}
				
				if (access == Access.READ_WRITE)
				{
					isW = true;
					break;
				}	
			}
		}
		
		writable = isW;
		
		if (oldActive != isActive())
		{
			notifyListeners(ChangeEvent.CHANGE);
		}
		
		if (oldWritable != writable)
		{
			notifyListeners(ChangeEvent.META);
		}
	}

	protected Refreshable getVisibilityCallback()
	{
		if (visibilityCallback == null)
		{
			final AbstractDevice device = this;
			// Notifies only when isActive actually changes, so a visibility flip while permitted
			// is false sends no event.
			visibilityCallback = () -> {
				boolean before = device.isActive();
				device.visible = Visibility.computeVisibility(device.info.name, device.info.getDynamicVisibilityRules(), device.visibilityTargets);

				if (before != device.isActive())
				{
					device.notifyListeners(ChangeEvent.CHANGE);						
				}
			};
		}
		
		return visibilityCallback;
	}
		
	protected Map<String, AbstractDevice> getVisibilityTargets()
	{
		return visibilityTargets == null ? null : Collections.unmodifiableMap(visibilityTargets);
	}	
	
	/** 
	 * resolves visibility targets and the name override within the given root group
	 * 
	 * overrides need to call super version!
	 */
	protected void resolveLinks(DeviceGroup rootGroup)
	{
		// Runs first so that permitted and writable are set before links are made.
		refreshState();
		
		if (info.hasDynamicVisibilityRules())
		{
			for (Visibility.Rule rule : Collections.unmodifiableList(info.getDynamicVisibilityRules().rules))
			{
				if (rule.targetUid != null)
				{
					// Targets may sit anywhere under the root group. Each one found gets this
					// device's callback as a CHANGE listener; missing ones are logged and skipped.
					final AbstractDevice target = rootGroup.findDeviceByUid(rule.targetUid);

					if (target != null)
					{
						if (visibilityTargets == null)
						{
							visibilityTargets = new HashMap<>();
						}
						
						target.addListener(false, ChangeEvent.CHANGE, getVisibilityCallback());

						visibilityTargets.put(target.info.getUid(), target);
					}
					else
					{
						AppLog.info("Visibility target " + rule.targetUid + " not found for object " + info.getUid());
					}
				}
			}
		}
		
		// A target that is not a StringValue is ignored, so getName keeps using info.name.
		AbstractDevice d = rootGroup.findDeviceByUid(getInfo().nameOverrideTarget);
				
		if (d instanceof StringValue)
		{
			this.nameOverride = (StringValue)d;
			
			if (nameCallback == null)
			{
				final AbstractDevice device = this;
				nameCallback = () -> device.notifyListeners(ChangeEvent.CHANGE);	
			}

			this.nameOverride.addListener(false, ChangeEvent.CHANGE, nameCallback);
		}
	}
	
	/**
	 * re-evaluates visibility if dynamic visibility rules exist
	 * needs to pass down to children!
	 */
	protected void fireVisibilityChange()
	{
		if (info.hasDynamicVisibilityRules())
		{
			getVisibilityCallback().refresh();
		}
	}
	
	public void dispose()
	{
		// Listeners on this device are dropped first, then the callbacks it placed on other
		// devices. For a DeviceGroup, vt is a fresh map that also holds its accessible children,
		// so the device's own field is cleared separately.
		listeners.clear();
		
		Map<String, AbstractDevice> vt = getVisibilityTargets();
		
		if (vt != null)
		{
			for (AbstractDevice target : vt.values())
			{
				target.removeListener(ChangeEvent.CHANGE, visibilityCallback);
			}
			
			if (visibilityTargets != null)
			{			
				visibilityTargets.clear();
			}
		}
		
		if (nameOverride != null)
		{
			nameOverride.removeListener(ChangeEvent.CHANGE, nameCallback);
			nameOverride = null;
		}
		
		// After this, checkVisibility returns false for the disposed device.
		enabled = false;
	}
	
	@Override
	public void onItemsChanged(Collection<BaseDevice<?>> output)
	{
		// Reports the base devices that this device's visibility and name depend on;
		// DeviceGroup.collectVisible gathers them for a whole tree.
		if (getVisibilityTargets() != null)
		{
			for (AbstractDevice dev : getVisibilityTargets().values())
			{
				if (dev instanceof BaseDevice)
				{
					output.add((BaseDevice) dev);
				}
			}
		}
		
		if (nameOverride != null)
		{
			output.add(nameOverride);
		}
	}
	
}
