/*
 * Holds one data point's address for several controller kinds: an object type, id and member
 * triple, two encoded JSON ids derived from it, and Modbus register settings. Setters change a
 * field only when the new value differs. When part of the triple changes they recompute the
 * derived ids, then notify every registered Listener, and they return this so calls can be
 * chained. supportsControllerType and isBound check which kind of addressing is complete.
 * Listeners are transient, and deserialization skips field initializers here, so a deserialized
 * instance has a null listener set that notification skips.
 */
package eu.ixmero.binding;

import eu.ixmero.climatix.DataType;
import eu.ixmero.climatix.RegisterType;
import eu.ixmero.info.controllerinfo.ControllerType;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.IdEncoder;
import eu.ixmero.util.ValueConverter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Level;

public final class BindingInfo implements Serializable {

    private static final long serialVersionUID = -743693851785606000L;

    private String label;
    private Boolean isReadonly;

    public Integer objectType;
    public Integer objectId;
    public Integer memberId;

    private String jsonId;
    private String genericJsonId;

    private Integer modbusGain;
    public DataType modbusDataType;
    public RegisterType modbusRegisterType;
    public Integer modbusRegisterNumber;
    private Integer modbusBitLength;

    public transient Set<Listener> listeners = new HashSet<>();

    protected BindingInfo() {
        updateJsonIds();
    }

    /**
     * The listeners field is initialized to a new empty set before copyFields runs, so the copy
     * starts with no listeners and its own notification reaches nobody.
     */
    private BindingInfo(BindingInfo other) {
        copyFields(other, true);
    }

    public BindingInfo(String label, boolean isReadonly, int objectType, int objectId, int memberId) {
        this.label = label;
        this.isReadonly = isReadonly;

        this.objectType = objectType;
        this.objectId = objectId;
        this.memberId = memberId;
        updateJsonIds();
    }

    /**
     * The triple stays null, so both JSON ids are null until all three parts are set.
     */
    public BindingInfo(String label, boolean isReadonly) {
        this.label = label;
        this.isReadonly = isReadonly;
        updateJsonIds();
    }

    public BindingInfo copy() {
        return new BindingInfo(this);
    }

    public void copyFrom(BindingInfo bindingInfo) {
        copyFields(bindingInfo, true);
    }

    /**
     * Passing false for withLabel keeps the current label. The stored id strings are copied as
     * they are, not recomputed. Listeners are notified once after all fields are set, even if
     * nothing differed. A null source is only logged, and no listener is notified.
     */
    public void copyFields(BindingInfo bindingInfo, boolean withLabel) {

        if (bindingInfo == null) {
            AppLog.log(Level.ERROR, "Can't copy from null BindingInfo");
            return;
        }

        if (withLabel) {
            this.label = bindingInfo.label;
        }

        this.isReadonly = bindingInfo.isReadonly;

        this.objectType = bindingInfo.objectType;
        this.objectId = bindingInfo.objectId;
        this.memberId = bindingInfo.memberId;
        this.jsonId = bindingInfo.jsonId;
        this.genericJsonId = bindingInfo.genericJsonId;

        this.modbusBitLength = bindingInfo.modbusBitLength;
        this.modbusRegisterType = bindingInfo.modbusRegisterType;
        this.modbusRegisterNumber = bindingInfo.modbusRegisterNumber;
        this.modbusDataType = bindingInfo.modbusDataType;
        this.modbusGain = bindingInfo.modbusGain;

        notifyListeners();
    }

    public BindingInfo setLabel(String label) {
        // ObjectUtils.equals treats two nulls as equal, so setting the same value, null included,
        // triggers no notification.
        if(!ObjectUtils.equals(this.label, label)){
            this.label = label;
            notifyListeners();
        }

        return this;
    }

    public BindingInfo setObjectType(Integer objectType) {
        if(!ObjectUtils.equals(this.objectType, objectType)){
            this.objectType = objectType;
            // The ids are recomputed before listeners run, so a callback already sees ids that
            // match the new triple.
            updateJsonIds();
            notifyListeners();
        }

        return this;
    }

    public BindingInfo setObjectId(Integer objectId) {
        if(!ObjectUtils.equals(this.objectId, objectId)){
            this.objectId = objectId;
            updateJsonIds();
            notifyListeners();
        }

        return this;
    }

    public BindingInfo setMemberId(Integer memberId) {
        if(!ObjectUtils.equals(this.memberId, memberId)){
            this.memberId = memberId;
            updateJsonIds();
            notifyListeners();
        }

        return this;
    }

    public String getJsonId() {
        // While any part of the triple is null, the recompute runs on every call and still yields
        // null.
        if (jsonId == null) {
            updateJsonIds();
        }

        return jsonId;
    }

    public String getGenericJsonId() {
        if (genericJsonId == null) {
            updateJsonIds();
        }

        return genericJsonId;
    }

    public BindingInfo setModbusRegisterType(RegisterType modbusRegisterType) {
        if(!ObjectUtils.equals(this.modbusRegisterType, modbusRegisterType)){
            this.modbusRegisterType = modbusRegisterType;
            notifyListeners();
        }

        return this;
    }

    public BindingInfo setModbusDataType(DataType modbusDataType) {
        if(!ObjectUtils.equals(this.modbusDataType, modbusDataType)){
            this.modbusDataType = modbusDataType;
            notifyListeners();
        }

        return this;
    }

    public BindingInfo setModbusRegisterNumber(Integer modbusRegisterNumber) {
        if(!ObjectUtils.equals(this.modbusRegisterNumber, modbusRegisterNumber)){
            this.modbusRegisterNumber = modbusRegisterNumber;

            notifyListeners();
        }

        return this;
    }

    /**
     * Returns the number of registers the data type occupies, rounded up, and 0 if either type is
     * unset.
     */
    public int getModbusRegisterCount() {
        if (modbusDataType == null || modbusRegisterType == null) {
            return 0;
        } else {
            // Ceiling division: a 32-bit type in 16-bit registers gives 2, and a 24-bit type gives
            // 1 here plus 1 for the remainder, so 2 as well.
            int result = modbusDataType.bits / modbusRegisterType.bits;
            if (modbusDataType.bits % modbusRegisterType.bits != 0) {
                result += 1;
            }
            return result;
        }
    }

    /**
     * Both ids are set together or cleared together, so jsonId and genericJsonId are never
     * half-derived.
     */
    private void updateJsonIds() {
        if (objectType == null || objectId == null || memberId == null) {
            jsonId = null;
            genericJsonId = null;
        } else {
            jsonId = IdEncoder.encodeId(objectType, objectId, memberId);
            genericJsonId = IdEncoder.encodeIdLittleEndian(objectType, objectId, memberId);
        }
    }

    private void notifyListeners() {
        if (listeners != null) {
            // The loop walks the live HashSet, so a listener must not add or remove listeners
            // during its callback, or the iterator throws ConcurrentModificationException.
            for (Listener listener : listeners) {
                listener.onBindingChanged();
            }
        }
    }

    public boolean hasJsonId() {
        return getJsonId() != null;
    }

    public boolean hasGenericJsonId() {
        return getGenericJsonId() != null;
    }

    public boolean supportsControllerType(final ControllerType controllerType) {
        // Switching on a null controllerType throws NullPointerException, and any controller type
        // not listed is unsupported.
        switch (controllerType) {
            case CLIMATIX_GENERIC:
                return hasGenericJsonId();
            case CLIMATIX:
                return hasJsonId();
            case CLIMATIX_MODBUS:
                return hasModbusRegisterNumber();
            default:
                return false;
        }
    }

    public boolean hasModbusRegisterNumber() {
        return modbusRegisterNumber != null;
    }

    /**
     * True when the binding addresses a member or register for any kind of controller.
     */
    public boolean isBound() {
        return hasJsonId() || hasGenericJsonId() || hasModbusRegisterNumber();
    }

    @Override
    public String toString() {
        // A missing part is printed as N/A, so an unbound binding prints three N/A parts separated
        // by single spaces.
        String objectTypeText = objectType == null ? "N/A" : ValueConverter.toHex4(objectType);
        String objectIdText = objectId == null ? "N/A" : ValueConverter.toHex8(objectId);
        String memberIdText = memberId == null ? "N/A" : ValueConverter.toHex4(memberId);

        String[] parts = { objectTypeText, objectIdText, memberIdText };
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = Arrays.asList(parts).iterator();
        while (iterator.hasNext()) {
            builder.append(ObjectUtils.toString(iterator.next()));
            if (iterator.hasNext()) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    public interface Listener {
        void onBindingChanged();
    }

}
