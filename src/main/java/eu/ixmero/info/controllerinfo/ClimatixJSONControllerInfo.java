/*
 * Holds the connection, cloud and alarm-reset settings of one controller reached over JSON, plus
 * three child device infos for signature, app version and config version. initialize must run
 * before setUid, because setUid dereferences all three children, and initialize wires each child's
 * notifications through to this controller's listeners. Version values are kept in two persisted
 * bindings, since the version device infos themselves are transient and are rebuilt from those
 * bindings. Availability flags left null get defaults, and outside Android some of these defaults
 * are written back and reported through notifyChanged. The firmware version selects the controller
 * type and the special device database, and demo trends are decoded lazily into a cache.
 */
package eu.ixmero.info.controllerinfo;

import com.google.gson.reflect.TypeToken;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.BindingsInterface;
import eu.ixmero.info.InfoListener;
import eu.ixmero.info.SpecialDeviceInfoDatabase;
import eu.ixmero.info.deviceinfo.SignatureDeviceInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.util.Serializer;
import eu.ixmero.trends.TrendItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Level;

public class ClimatixJSONControllerInfo extends ControllerInfo implements BindingsInterface {
    private static final long serialVersionUID = -8051932697992082826L;

    public String host;

    public Long port;

    public String username;

    public String password;

    public String pin;

    public String cloudApId;

    public Long cloudPort;

    public String siemensIcCloudPassword;

    public String siemensIcCloudSiteId;

    public String siemensIcCloudUsername;

    @Deprecated
    public String siemensIcCloudAccessCode;

    private Boolean siemensIcCloudAvailable;

    private Boolean ixmeroCloudAvailable;

    private Boolean localAvailable;

    private Boolean allowAlarmHistory;

    public Boolean allowAlarmsReset;

    public String alarmsResetTarget;

    public String alarmsResetTargetValue;

    public Boolean allowAlarmHistoryReset;

    public String alarmHistoryResetTarget;

    public String alarmHistoryResetTargetValue;

    public SignatureDeviceInfo signatureInfo;

    public transient StringDeviceInfo appVersionInfo;

    public transient StringDeviceInfo configVersionInfo;

    /**
     * Persisted copy of the app version binding; appVersionInfo is transient, so after
     * deserialization its write binding is seeded from this one.
     */
    BindingInfo tpAppVersionBinding;

    BindingInfo tpConfigVersionBinding;

    public Map<String, String> demoValues;

    /**
     * Encoded JSON text that getDemoTrends decodes on demand; it is cleared if decoding fails.
     */
    private String demoTrends;

    /**
     * Decoded form of demoTrends; it is transient, so the first getDemoTrends call after
     * deserialization rebuilds it.
     */
    private transient Map<String, NavigableSet<TrendItem>> trendCache;


    public final boolean hasDemoValues() {
        // True for any non-null map, including an empty one.
        return demoValues != null;
    }

    /**
     * Transient; getSpecialDeviceInfoDatabase rebuilds it on first use and whenever the firmware
     * flag changes.
     */
    private transient SpecialDeviceInfoDatabase specialDeviceInfoDatabase;

    private Double firmwareVersion;

    @Override
    public final void initialize() {
        super.initialize();

        // Forwards value notifications and change events from a child device to this controller's
        // own listeners.
        InfoListener deviceWriteListener = InfoListener.fromHandlers((i, ct) -> {
            notifyListeners(i, ct);
        }, (infoRegistratorInterface) -> fireChangeFor(infoRegistratorInterface));

        InfoListener appVersionListener = InfoListener.fromHandlers((i, ct) -> {
            // Mirrors the device's write binding into tpAppVersionBinding before notifying, so the
            // persisted binding keeps up with the transient device.
            tpAppVersionBinding.copyFields(appVersionInfo.writeBinding, true);
            notifyListeners(i, ct);
        }, (i) -> fireChangeFor(i));

        InfoListener configVersionListener = InfoListener.fromHandlers((i, ct) -> {
            tpConfigVersionBinding.copyFields(configVersionInfo.writeBinding, true);
            notifyListeners(i, ct);
        }, (i) -> fireChangeFor(i));

        // A deserialized signature device only needs initialize, while a missing one is created
        // fresh; both paths then get the controller id and the derived uid below.
        if (signatureInfo == null)
            signatureInfo = new SignatureDeviceInfo("Signature");
        else
            signatureInfo.initialize();

        signatureInfo.setControllerId(getUid());

        signatureInfo.setUid(getUid() + "-Signature");

        signatureInfo.addListener(deviceWriteListener);

        if (tpAppVersionBinding == null) {
            tpAppVersionBinding = new BindingInfo("TP App version", false);
        }

        if (tpConfigVersionBinding == null) {
            tpConfigVersionBinding = new BindingInfo("TP Config version", false);
        }

        if (appVersionInfo == null) {
            // Both the read binding and the binding list point at the single write binding, so the
            // version is read and written through one binding.
            appVersionInfo = new StringDeviceInfo("App version") {
                @Override
                public final List<BindingInfo> getBindings() {
                    List<BindingInfo> bindings = new ArrayList<>();

                    bindings.add(writeBinding);

                    return bindings;
                }

                @Override
                public final BindingInfo getReadBinding() {
                    return writeBinding;
                }
            };

            // Seeds a newly created device from the persisted binding; a device that already
            // exists is only re-initialized.
            appVersionInfo.writeBinding.copyFrom(tpAppVersionBinding);
        }
        else
            appVersionInfo.initialize();
        // The listener is added on every initialize call, whether the device was just created or
        // was already present.
        appVersionInfo.addListener(appVersionListener);
        appVersionInfo.setControllerId(getUid());
        appVersionInfo.setUid(getUid() + "-AppVersion");

        if (configVersionInfo == null) {
            configVersionInfo = new StringDeviceInfo("Config version") {
                @Override
                public final List<BindingInfo> getBindings() {
                    List<BindingInfo> bindings = new ArrayList<>();

                    bindings.add(writeBinding);

                    return bindings;
                }

                @Override
                public final BindingInfo getReadBinding() {
                    return writeBinding;
                }
            };

            configVersionInfo.writeBinding.copyFrom(tpConfigVersionBinding);
        }
        else
            configVersionInfo.initialize();
        configVersionInfo.addListener(configVersionListener);
        configVersionInfo.setControllerId(getUid());
        configVersionInfo.setUid(getUid() + "-ConfigVersion");
    }

    @Override
    public final void setUid(String uid) {
        super.setUid(uid);

        // Keeps each child's uid as this uid plus a fixed suffix, matching what initialize
        // assigns; the children must already have been created by initialize.
        signatureInfo.setUid(uid + "-Signature");

        appVersionInfo.setUid(uid + "-AppVersion");

        configVersionInfo.setUid(uid + "-ConfigVersion");

        signatureInfo.setControllerId(uid);

        appVersionInfo.setControllerId(uid);

        configVersionInfo.setControllerId(uid);
    }

    @Override
    public final ControllerType getControllerType() {
        // For example, a firmwareVersion of 11.0 gives the generic type, while 10.9 or null gives
        // the plain one.
        if (isFirmwareVersion11OrLater())
            return ControllerType.CLIMATIX_GENERIC;
        else
            return ControllerType.CLIMATIX;
    }

    public final boolean isLocalAvailable() {
        if (localAvailable == null) {
            // With no stored value, local access is allowed unless the running customer matches
            // the one constant checked.
            return  !Customer.isAnyOf(Customer.OCHSNER);
        }

        return localAvailable;
    }

    public final boolean isIxmeroCloudAvailable() {
        if (ixmeroCloudAvailable == null) {
            // Android cannot modify the config, so there the default of true is returned without
            // being stored.
            if (GlobalContext.isAndroid())
                return true;

            // Elsewhere the default is stored and reported through notifyChanged, so later calls
            // read the field directly.
            setIxmeroCloudAvailable(true);
        }

        return ixmeroCloudAvailable;
    }

    private void setIxmeroCloudAvailable(boolean ixmeroCloudAvailable) {
        if (GlobalContext.isAndroid()) {
            AppLog.log(Level.ERROR, "Can't modify Config from Android");

            return;
        }

        // notifyChanged runs only when the stored value actually changes, so repeat calls produce
        // no extra change events.
        if (!ObjectUtils.equals(this.ixmeroCloudAvailable, Boolean.TRUE)) {
            this.ixmeroCloudAvailable = Boolean.TRUE;

            notifyChanged();
        }
    }

    /**
     * A null value defaults to false, with the same Android rule as the ixmero cloud flag.
     */
    public final boolean isSiemensIcCloudAvailable() {
        if (siemensIcCloudAvailable == null) {

            if (GlobalContext.isAndroid())
                return false;

            setSiemensIcCloudAvailable(false);
        }

        return siemensIcCloudAvailable;
    }

    private void setSiemensIcCloudAvailable(boolean siemensIcCloudAvailable) {
        if (GlobalContext.isAndroid()) {
            AppLog.log(Level.ERROR, "Can't modify Config from Android");

            return;
        }

        if (!ObjectUtils.equals(this.siemensIcCloudAvailable, Boolean.FALSE)) {
            this.siemensIcCloudAvailable = Boolean.FALSE;

            notifyChanged();
        }
    }

    public final boolean isAllowAlarmHistory() {
        // Uses the same customer-based default as isLocalAvailable.
        if (allowAlarmHistory == null)
            return !Customer.isAnyOf(Customer.OCHSNER);

        return allowAlarmHistory;
    }

    public final boolean isFirmwareVersion11OrLater() {
        // Null counts as below 11; the Double is unboxed only after the null check.
        if (firmwareVersion != null && firmwareVersion >= 11)
            return true;
        else
            return false;
    }

    @Override
    public final List<BindingInfo> getBindings() {
        List<BindingInfo> bindings = new ArrayList<>();

        // Null children are skipped, so this also works before initialize has created them.
        if (signatureInfo != null)
            bindings.addAll(signatureInfo.getBindings());

        if (appVersionInfo != null)
            bindings.add(appVersionInfo.writeBinding);

        if (configVersionInfo != null)
            bindings.add(configVersionInfo.writeBinding);

        return bindings;
    }

    @Override
    public final SpecialDeviceInfoDatabase getSpecialDeviceInfoDatabase() {
        // Rebuilt when the cached database was built for the other firmware flag, for example
        // after firmwareVersion rises from 10 to 11.
        if (specialDeviceInfoDatabase == null || specialDeviceInfoDatabase.v11 != isFirmwareVersion11OrLater())
            specialDeviceInfoDatabase = new SpecialDeviceInfoDatabase(this);

        return specialDeviceInfoDatabase;
    }

    public final Map<String, NavigableSet<TrendItem>> getDemoTrends() {
        if (trendCache == null && demoTrends != null) {
            try {
                // Decodes the stored text to bytes with Serializer and reads those bytes as UTF-8
                // JSON.
                String string = new String(Serializer.decodeToBytes(demoTrends), "UTF-8");

                // The TypeToken carries the generic type, so gson builds a map of TreeSets that
                // holds the trend items for each key in sorted order.
                trendCache = GlobalContext.gson.fromJson(string, new TypeToken<Map<String, TreeSet<TrendItem>>>(){}.getType());
            } catch (Exception e) {
                // Clearing the source keeps later calls from retrying a failed decode; from then
                // on they return null.
                demoTrends = null;
                AppLog.error(e);
            }
        }

        return trendCache;
    }
}
