/*
 * Alarm settings of a bundle: the alarm group, default analog and enum alarm settings, a default
 * alarm class, per-class entries and display flags. initialize, run after deserialization, creates
 * missing children, restores their fixed names and translation flags, and initializes the ones
 * that were loaded. It also attaches one shared listener, so that a change in any child fires this
 * config's own listeners through AlarmConfigCallback, and it moves old per-class permissions into
 * the classes. iterator walks all these children in a fixed order, and isForObject filters alarms
 * by the object they reference.
 */
package eu.ixmero.bundle;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.info.DeviceGroupInfo;
import eu.ixmero.info.Info;
import eu.ixmero.info.InfoListener;
import eu.ixmero.info.SecuredInfo;
import eu.ixmero.info.alarminfo.AlarmInfo;
import eu.ixmero.info.alarminfo.AnalogAlarmInfo;
import eu.ixmero.info.alarminfo.EnumAlarmInfo;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.iterators.IteratorChain;
import org.apache.commons.collections4.list.UnmodifiableList;

public final class AlarmConfig extends ObservableBase implements Serializable, Iterable<Info> {

    public DeviceGroupInfo alarms;

    public Boolean showCloudNotifications;

    public AnalogAlarmInfo analogDefaults;

    public EnumAlarmInfo enumDefaults;

    public BinaryDeviceInfo defaultAlarmClass;

    public List<BinaryDeviceInfo> alarmClasses;

    private Boolean showTime;

    private Boolean showDate;

    public Boolean showNotifications;

    @Deprecated
    private SecuredInfo defaultPermissions = null;

    @Deprecated
    private List<SecuredInfo> classPermissions = null;

    /**
     * A null or 1 here makes initialize run the permission migration; initialize then sets it to
     * 2.
     */
    protected Integer version = 2;


    /**
     * Initializes the alarm configuration after deserialization
     */
    @Override
    public final void initialize() {
        super.initialize();

        // A single listener instance is shared by every child; it ignores what changed and fires
        // this config's listeners.
        InfoListener listener = InfoListener.fromConsumer(new AlarmConfigCallback(this));
        /* Alarms */
        if(null == this.alarms) {
            this.alarms = new DeviceGroupInfo("Alarms");
        } else {
            // A loaded child keeps its contents but gets its fixed name back before initialize
            // runs on it.
            this.alarms.setName("Alarms");
            this.alarms.initialize();
        }
        this.alarms.addListener(listener);

        /* Analog Alarm Defaults */
        if(null == this.analogDefaults) {
            this.analogDefaults = new AnalogAlarmInfo("Analog alarm defaults");
            // Name translation is turned off in both branches, for new and loaded defaults alike.
            this.analogDefaults.setTranslateName(Boolean.FALSE);
        } else {
            this.analogDefaults.setName("Analog alarm defaults");
            this.analogDefaults.setTranslateName(Boolean.FALSE);
            this.analogDefaults.initialize();
        }
        this.analogDefaults.addListener(listener);

        /* Enum Alarm Defaults */
        if(null == this.enumDefaults) {
            this.enumDefaults = new EnumAlarmInfo("Enum alarm defaults");
            this.enumDefaults.setTranslateName(Boolean.FALSE);
        } else {
            this.enumDefaults.setName("Enum alarm defaults");
            this.enumDefaults.setTranslateName(Boolean.FALSE);
            this.enumDefaults.initialize();
        }
        this.enumDefaults.addListener(listener);

        /* Default Class */
        if(null == this.defaultAlarmClass) {
            this.defaultAlarmClass = new BinaryDeviceInfo("");
        } else {
            this.defaultAlarmClass.initialize();
        }
        // Set after both branches, so new and loaded default classes alike have state translation
        // off.
        this.defaultAlarmClass.setTranslateStates(Boolean.FALSE);
        this.defaultAlarmClass.addListener(listener);

        /* Alarm Classes */
        if(null == this.alarmClasses) {
            // With no saved classes, sixteen are created, named Class 0 to Class 15, each with
            // translation off and the shared listener.
            this.alarmClasses = new ArrayList<>(16);
            for(int i = 0; i < 16; ++i) {
                BinaryDeviceInfo info = new BinaryDeviceInfo("Class " + i);
                info.setTranslateStates(Boolean.FALSE);
                this.alarmClasses.add(info);
                info.addListener(listener);
            }
        } else {
            // A loaded list is used as it is, whatever its length; each entry is initialized and
            // gets the shared listener.
            for(BinaryDeviceInfo info : this.alarmClasses) {
                info.setTranslateStates(Boolean.FALSE);
                info.initialize();
                info.addListener(listener);
            }
        }


        /* Migrate secured info */
        if(null == this.version || 1 == this.version) {
            if(null != this.defaultPermissions) {
                this.defaultAlarmClass.setPermissions(this.defaultPermissions.getPermissions());
            }
            // Per-class permissions are copied only when exactly 16 entries were saved, and a null
            // entry leaves that class unchanged. Copying by index assumes alarmClasses also holds
            // at least 16 entries.
            if(null != this.classPermissions && 16 == this.classPermissions.size()) {

                for(int i = 0; i < 16; ++i) {

                    SecuredInfo info = this.classPermissions.get(i);
                    if(null != info) {
                        this.alarmClasses.get(i).setPermissions(info.getPermissions());
                    }
                }
            }

            this.version = 2;
        }


        // The deprecated fields are cleared and the version set to 2 on every call, whether or not
        // migration ran, so a second initialize never migrates again.
        this.defaultPermissions = null;
        this.classPermissions = null;
        this.version = 2;
    }

    /**
     * Checks whether the given alarm belongs to the object with the given type and id.
     */
    public static boolean isForObject(int objectType, int objectId, Info info) {
        // The cast requires an AlarmInfo; any other Info throws ClassCastException. The method
        // returns true only when both reference fields are set and equal the arguments: type 3 and
        // id 7 match a reference (3, 7), but not a reference whose id is null.
        AlarmInfo alarm = (AlarmInfo) info;
        if(null != alarm.getObjectReference()) {
            BindingInfo reference = alarm.getObjectReference();
            if(null != reference.objectType && null != reference.objectId && reference.objectType.intValue() == objectType && reference.objectId.intValue() == objectId) {
                return true;
            }
        }
        return false;
    }


    //Getter


    public final List<BinaryDeviceInfo> getAlarmClasses() {
        // Read-only view over the live list, so later changes to alarmClasses show through, but
        // callers cannot add or remove classes through it.
        return UnmodifiableList.unmodifiableList(this.alarmClasses);
    }

    public final boolean getShowDate() {
        // A missing flag counts as true; getShowTime treats its flag the same way.
        return this.showDate == null ? true : this.showDate;
    }

    public final boolean getShowTime() {
        return this.showTime == null ? true : this.showTime;
    }

    @Override
    public final Iterator<Info> iterator() {
        // The order is analog defaults, enum defaults, default class, each alarm class, then the
        // AlarmInfo children of the alarm group, and null parts are skipped. The group's children
        // are fetched when iterator() is called, not when iteration reaches them.
        IteratorChain<Info> children = new IteratorChain<Info>();

        if(null != this.analogDefaults) {
            children.addIterator(org.apache.commons.collections4.IteratorUtils.singletonIterator(this.analogDefaults));
        }
        if(null != this.enumDefaults) {
            children.addIterator(org.apache.commons.collections4.IteratorUtils.singletonIterator(this.enumDefaults));
        }
        if(null != this.defaultAlarmClass) {
            children.addIterator(org.apache.commons.collections4.IteratorUtils.singletonIterator(this.defaultAlarmClass));
        }
        if(null != this.alarmClasses) {
            children.addIterator(this.alarmClasses.iterator());
        }
        if(null != this.alarms) {
            children.addIterator(this.alarms.getChildrenOfType(AlarmInfo.class).iterator());
        }

        return children;
    }

    //Observable implementation
    @Override
    public final void addListener(Listener listener) {
        // Listener handling is delegated to ObservableUtils and runs on this object.
        ObservableUtils.addListener(this, listener);
    }

    @Override
    public final void addListenerAndFire(Listener listener, boolean fire) {
        ObservableUtils.addListenerAndFire(this, listener, fire);
    }

    @Override
    public final void fireChanged() {
        ObservableUtils.fireListeners(this);
    }


}
