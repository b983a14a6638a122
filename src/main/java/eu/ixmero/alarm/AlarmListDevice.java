/*
 * Turns one alarm-list slot of a controller into a single alarm record for display. For a JSON
 * controller at firmware 11 or later, the constructor creates hidden sub-devices for date, time,
 * text, object type, object id, event member, event state, class and value state. Changes to type,
 * id or member are debounced into rebuildDevices, which re-creates the name, instance name and (in
 * live mode) reliability devices for the addressed object; every other change is debounced into
 * processAlarm. processAlarm reads all of them under the object lock, picks a text template from
 * the alarm configuration, fills its [[...]] placeholders and publishes an AlarmEntry through
 * updateValue. Older firmware only watches the text, and other controller types stop after the
 * empty record is set.
 */
package eu.ixmero.alarm;

import eu.ixmero.bundle.AlarmConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.BinaryDevice;
import eu.ixmero.device2.DateDevice;
import eu.ixmero.device2.EnumStateDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.alarminfo.AlarmInfo;
import eu.ixmero.info.alarminfo.AnalogAlarmInfo;
import eu.ixmero.info.alarminfo.EnumAlarmInfo;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.deviceinfo.AlarmListInfo;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.BinaryDeviceInfo;
import eu.ixmero.info.deviceinfo.DateDeviceInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.EnumDeviceInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.info.deviceinfo.StringDeviceInfo;
import eu.ixmero.info.deviceinfo.TimeDeviceInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.RoleAccess;
import eu.ixmero.util.ValueConverter;
import eu.ixmero.value.BooleanValue;
import eu.ixmero.value.DateValue;
import eu.ixmero.value.DecimalValue;
import eu.ixmero.value.LongValue;
import eu.ixmero.value.RecordValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.StringValue;
import eu.ixmero.value.TimeValue;
import eu.ixmero.value.ValueStatus;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.IterableUtils;
import org.apache.log4j.Level;

public final class AlarmListDevice extends BaseDevice implements Refreshable {
	/**
	 * Static, so shared by every instance: each java.util.Timer runs its tasks on one background
	 * thread, so rebuilds of all alarm lists run one after another and a slow one delays the rest
	 * queued on that timer.
	 */
	private static final Timer refreshTimer = new Timer("AlarmListDevice Refresh Timer");
	private static final Timer updateTimer = new Timer("AlarmListDevice Update Timer");
	/**
	 * Both reliability devices use this one list, so a reliability code is formatted to the same
	 * state name in live and in history mode.
	 */
	private static final List<EnumStateInfo> stateInfos = Arrays.asList(
			new EnumStateInfo("OK"),
			new EnumStateInfo("noSensor"),
			new EnumStateInfo("overRange"),
			new EnumStateInfo("underRange"),
			new EnumStateInfo("openLoop"),
			new EnumStateInfo("shortedLoop"),
			new EnumStateInfo("noOutput"),
			new EnumStateInfo("other"),
			new EnumStateInfo("processErr"),
			new EnumStateInfo("MultiStateFault"),
			new EnumStateInfo("ConfigErr")
																							 );

	private eu.ixmero.device2.StringValue nameDevice;
	private eu.ixmero.device2.StringValue instanceNameDevice;
	/**
	 * Output device named by the matching configured alarm; while set, this device is registered
	 * as its CHANGE listener so target changes reach refresh().
	 */
	private BaseDevice<?> targetObject;

	/**
	 * Working text for the alarm being built, rewritten step by step by setAlarmText and
	 * replaceTemplateVar; only touched from the synchronized processAlarm.
	 */
	private String alarmTemplate;
	private AlarmInfo alarmInfo;

	/**
	 * Volatile because the timer threads read and clear these without holding refreshLock or
	 * updateLock; a non-null value means a run is already queued.
	 */
	private volatile TimerTask refreshTask, updateTask;
	private final Object refreshLock = new Object();
	private final Object updateLock = new Object();

	/**
	 * One shared listener instance, so every rebuilt name, instance name and reliability device
	 * feeds the same debounced update.
	 */
	private final Refreshable updateCallback = () -> scheduleAlarmUpdate();

	/**
	 * In history mode this is the unbound device built in the constructor and kept across
	 * rebuilds; in live mode it is re-created by rebuildDevices for each addressed object.
	 */
	private EnumStateDevice reliabilityDevice;

	/**
	 * True only for a JSON controller with firmware 11 or later; it gates every use of the eight
	 * sub-devices that exist only on that path.
	 */
	boolean v11;
	private DateDevice dateDevice;
	private eu.ixmero.device2.TimeValue timeDevice;
	private eu.ixmero.device2.StringValue textDevice;
	private AnalogDeviceValue objectTypeDevice;
	private AnalogDeviceValue objectIdDevice;
	private AnalogDeviceValue eventMemberDevice;
	private AnalogDeviceValue valueStateDevice;
	private BinaryDevice eventStateDevice;
	private AnalogDeviceValue classDevice;

	public AlarmListDevice(AlarmListInfo info) {
		super(info);

		// History entries carry the reliability as a number in the value state, so this device
		// gets no controller id and no read binding and serves only to format such numbers into
		// state names.
		if (info.isHistory) {
			final EnumDeviceInfo reliabilityInfo = new EnumDeviceInfo(((AlarmListInfo) super.getDeviceInfo()).name + " - alarm reliability");
			reliabilityInfo.setReadonly(true);
			reliabilityInfo.setHidden(true);
			reliabilityInfo.setStates(stateInfos);
			// Returning no controller keeps this formatting-only device detached from any
			// controller.
			reliabilityDevice = new EnumStateDevice(reliabilityInfo) {
				@Override
				public final Controller getController() {
					return null;
				}
			};
		}

		// The state starts as an empty record, which is what getRecordState and getState cast back
		// to.
		state = new RecordValue();

		// Controllers of any other type get no sub-devices; refresh and reportConnectionRecursive
		// then only reach the base device and, in history mode, nothing else is bound.
		if (!(getController().getInfo() instanceof ClimatixJSONControllerInfo)) {
			return;
		}

		final ClimatixJSONControllerInfo cInfo = (ClimatixJSONControllerInfo) getController().getInfo();
		// Before firmware 11 only the text is available, and each text change publishes an entry
		// at once, always marked active, without the debounce used below.
		if (!cInfo.isFirmwareVersion11OrLater()) {
			final StringDeviceInfo textInfo = new StringDeviceInfo(info.name + " - text");
			textInfo.setControllerId(info.getControllerId());
			textInfo.setHidden(true);
			textInfo.getReadBinding().copyFrom(info.alarmTextBinding);

			textDevice = new eu.ixmero.device2.StringValue(textInfo);

			// when the alarm text has changed, we have a new alarm
			textDevice.addListener(false, ChangeEvent.CHANGE, () -> updateValue(new AlarmEntry(getController(), null, null, textDevice.getFormattedState(), "internal/bell_ring.svg", null, true)));

			return;
		}

		// From here on all eight remaining fields are non-null, which is what the v11 checks
		// elsewhere rely on.
		v11 = true;

		// when any sub-device changes, update our value
		final DateDeviceInfo dateInfo = new DateDeviceInfo(info.name + " - date");
		dateInfo.setControllerId(info.getControllerId());
		dateInfo.setHidden(true);
		dateInfo.getReadBinding().copyFrom(info.dateBinding);

		dateDevice = new DateDevice(dateInfo);

		dateDevice.addListener(false, ChangeEvent.CHANGE, () -> scheduleAlarmUpdate());

		final TimeDeviceInfo timeInfo = new TimeDeviceInfo(info.name + " - time");
		timeInfo.setControllerId(info.getControllerId());
		timeInfo.setHidden(true);
		timeInfo.getReadBinding().copyFrom(info.timeBinding);

		timeDevice = new eu.ixmero.device2.TimeValue(timeInfo);

		timeDevice.addListener(false, ChangeEvent.CHANGE, () -> scheduleAlarmUpdate());

		final StringDeviceInfo textInfo = new StringDeviceInfo(info.name + " - text");
		textInfo.setControllerId(info.getControllerId());
		textInfo.setHidden(true);
		textInfo.getReadBinding().copyFrom(info.alarmTextBinding);

		textDevice = new eu.ixmero.device2.StringValue(textInfo);

		textDevice.addListener(false, ChangeEvent.CHANGE, () -> scheduleAlarmUpdate());

		final AnalogDeviceInfo objectTypeInfo = new AnalogDeviceInfo(info.name + " - object type");
		objectTypeInfo.setControllerId(info.getControllerId());
		objectTypeInfo.setHidden(true);
		objectTypeInfo.getReadBinding().copyFrom(info.objectTypeBinding);
		objectTypeInfo.setFractional(false);

		objectTypeDevice = new AnalogDeviceValue(objectTypeInfo);

		// Type, id and event member address the object whose name and reliability are read, so
		// their changes trigger a rebuild of those devices rather than a plain update.
		objectTypeDevice.addListener(false, ChangeEvent.CHANGE, () -> scheduleRebuild());

		final AnalogDeviceInfo objectIdInfo = new AnalogDeviceInfo(info.name + " - object id");
		objectIdInfo.setControllerId(info.getControllerId());
		objectIdInfo.setHidden(true);
		objectIdInfo.getReadBinding().copyFrom(info.objectIdBinding);
		objectIdInfo.setFractional(false);

		objectIdDevice = new AnalogDeviceValue(objectIdInfo);

		objectIdDevice.addListener(false, ChangeEvent.CHANGE, () -> scheduleRebuild());

		final AnalogDeviceInfo eventMemberInfo = new AnalogDeviceInfo(info.name + " - event member");
		eventMemberInfo.setControllerId(info.getControllerId());
		eventMemberInfo.setHidden(true);
		eventMemberInfo.getReadBinding().copyFrom(info.eventMemberBinding);
		eventMemberInfo.setFractional(false);

		eventMemberDevice = new AnalogDeviceValue(eventMemberInfo);

		eventMemberDevice.addListener(false, ChangeEvent.CHANGE, () -> scheduleRebuild());

		final AnalogDeviceInfo valueStateInfo = new AnalogDeviceInfo(info.name + " - value state");
		valueStateInfo.setControllerId(info.getControllerId());
		valueStateInfo.setHidden(true);
		valueStateInfo.getReadBinding().copyFrom(info.valueStateBinding);
		valueStateInfo.setFractional(false);

		valueStateDevice = new AnalogDeviceValue(valueStateInfo);

		valueStateDevice.addListener(false, ChangeEvent.CHANGE, () -> scheduleAlarmUpdate());

		final BinaryDeviceInfo eventStateInfo = new BinaryDeviceInfo(info.name + " - event state");
		eventStateInfo.setControllerId(info.getControllerId());
		eventStateInfo.setHidden(true);
		eventStateInfo.setReadonly(true);
		eventStateInfo.getReadBinding().copyFrom(info.eventStateBinding);

		eventStateDevice = new BinaryDevice(eventStateInfo);
		eventStateDevice.addListener(false, ChangeEvent.CHANGE, () -> scheduleAlarmUpdate());

		final AnalogDeviceInfo classInfo = new AnalogDeviceInfo(info.name + " - class");
		classInfo.setControllerId(info.getControllerId());
		classInfo.setHidden(true);
		classInfo.getReadBinding().copyFrom(info.eventClassBinding);
		classInfo.setDefaultValue(1d);

		classDevice = new AnalogDeviceValue(classInfo);

		classDevice.addListener(false, ChangeEvent.CHANGE, () -> scheduleAlarmUpdate());
	}

	@Override
	public void refresh(final boolean forceUpdate, final boolean refreshChildren) {
		// Recorded before the sub-devices refresh, so the time marks when this refresh started.
		lastUpdateTime = System.currentTimeMillis();

		// The text device is the only sub-device that exists before firmware 11; other controller
		// types have none.
		if (textDevice != null) {
			textDevice.refresh(forceUpdate, refreshChildren);
		}

		if (v11) {
			dateDevice.refresh(forceUpdate, refreshChildren);
			timeDevice.refresh(forceUpdate, refreshChildren);
			objectTypeDevice.refresh(forceUpdate, refreshChildren);
			objectIdDevice.refresh(forceUpdate, refreshChildren);
			eventMemberDevice.refresh(forceUpdate, refreshChildren);
			eventStateDevice.refresh(forceUpdate, refreshChildren);
			classDevice.refresh(forceUpdate, refreshChildren);
			valueStateDevice.refresh(forceUpdate, refreshChildren);

			// The dynamic devices are refreshed under the object lock, the same lock
			// rebuildDevices holds, so they cannot be disposed and replaced halfway through.
			synchronized (this) {
				if (reliabilityDevice != null) {
					reliabilityDevice.refresh(forceUpdate, refreshChildren);
				}

				if (nameDevice != null) {
					nameDevice.refresh(forceUpdate, refreshChildren);
				}

				if (instanceNameDevice != null) {
					instanceNameDevice.refresh(forceUpdate, refreshChildren);
				}
			}

			// The target is refreshed outside the lock; it belongs to the session, not to this
			// device.
			if (targetObject != null) {
				targetObject.refresh(forceUpdate, refreshChildren);
				if (targetObject.nameOverride != null) {
					targetObject.nameOverride.refresh(forceUpdate, refreshChildren);
				}
			}
		}
	}

	@Override
	public boolean reportConnectionRecursive(ValueStatus status) {
		// Uses |= rather than ||, so every sub-device receives the status even after one has
		// already reported a change.
		boolean changed = super.reportConnectionRecursive(status);

		if (textDevice != null) {
			changed |= textDevice.reportConnectionRecursive(status);
		}

		if (v11) {
			changed |= dateDevice.reportConnectionRecursive(status);
			changed |= timeDevice.reportConnectionRecursive(status);
			changed |= objectTypeDevice.reportConnectionRecursive(status);
			changed |= objectIdDevice.reportConnectionRecursive(status);
			changed |= eventMemberDevice.reportConnectionRecursive(status);
			changed |= eventStateDevice.reportConnectionRecursive(status);
			changed |= classDevice.reportConnectionRecursive(status);
			changed |= valueStateDevice.reportConnectionRecursive(status);

			synchronized (this) {
				if (reliabilityDevice != null) {
					changed |= reliabilityDevice.reportConnectionRecursive(status);
				}

				if (nameDevice != null) {
					changed |= nameDevice.reportConnectionRecursive(status);
				}

				if (instanceNameDevice != null) {
					changed |= instanceNameDevice.reportConnectionRecursive(status);
				}
			}

			if (targetObject != null) {
				changed |= targetObject.reportConnectionRecursive(status);
			}
		}

		return changed;
	}

	public RecordValue getRecordState() {
		return (RecordValue) super.getState();
	}

	/**
	 * Zeroing type, id and member fires their change listeners; the resulting rebuild disposes the
	 * dynamic devices and the next processAlarm publishes AlarmEntry.EMPTY.
	 */
	public synchronized void reset() {
		if (objectIdDevice != null) {
			objectIdDevice.updateValue(BigDecimal.ZERO);
		}

		if (objectTypeDevice != null) {
			objectTypeDevice.updateValue(BigDecimal.ZERO);
		}

		if (eventMemberDevice != null) {
			eventMemberDevice.updateValue(BigDecimal.ZERO);
		}
	}

	/**
	 * Runs on the refresh timer thread, synchronized with processAlarm. Old dynamic devices are
	 * disposed in both branches before new ones are made, so at most one set is ever live.
	 */
	private synchronized void rebuildDevices() {
		final DecimalValue objectTypeValue = objectTypeDevice.getBoundValue();
		final DecimalValue objectIdValue = objectIdDevice.getBoundValue();

		if (!objectTypeValue.isKnown() || !objectIdValue.isKnown() || objectTypeValue.getValue() == null || objectIdValue.getValue() == null) {
			// The history reliability device is never disposed here, only the live one.
			if (!((AlarmListInfo) super.getDeviceInfo()).isHistory && reliabilityDevice != null) {
				reliabilityDevice.dispose();
				reliabilityDevice = null;
			}

			if (nameDevice != null) {
				nameDevice.dispose();
				nameDevice = null;
			}

			if (instanceNameDevice != null) {
				instanceNameDevice.dispose();
				instanceNameDevice = null;
			}

			return;
		}

		final int objectType = objectTypeValue.getValue().intValue();
		final int objectID = objectIdValue.getValue().intValue();

		if (!((AlarmListInfo) super.getDeviceInfo()).isHistory && reliabilityDevice != null) {
			reliabilityDevice.dispose();
			reliabilityDevice = null;
		}

		if (nameDevice != null) {
			nameDevice.dispose();
			nameDevice = null;
		}

		if (instanceNameDevice != null) {
			instanceNameDevice.dispose();
			instanceNameDevice = null;
		}

		// A zero type or id means the slot holds no alarm, so the dynamic devices stay null and
		// processAlarm publishes EMPTY.
		if (objectType == 0 || objectID == 0) {
			return;
		}

		if (!((AlarmListInfo) super.getDeviceInfo()).isHistory) {
			final EnumDeviceInfo reliabilityInfo = new EnumDeviceInfo(((AlarmListInfo) super.getDeviceInfo()).name + " - reliability");
			reliabilityInfo.setReadonly(true);
			reliabilityInfo.setHidden(true);
			reliabilityInfo.setControllerId(((AlarmListInfo) super.getDeviceInfo()).getControllerId());
			reliabilityInfo.getReadBinding().setObjectType(objectType);
			reliabilityInfo.getReadBinding().setObjectId(objectID);
			// Each dynamic device reads a different member of the same object, selected by the
			// member id set here.
			reliabilityInfo.getReadBinding().setMemberId(0x111);
			reliabilityInfo.setStates(stateInfos);

			reliabilityDevice = new EnumStateDevice(reliabilityInfo);
			reliabilityDevice.addListener(false, ChangeEvent.CHANGE, updateCallback);
			// Refreshed at once so a value is requested right away; its change then reaches
			// processAlarm through updateCallback.
			reliabilityDevice.refresh(false, false);
		}

		final StringDeviceInfo nameInfo = new StringDeviceInfo(((AlarmListInfo) super.getDeviceInfo()).name + " - name");
		nameInfo.setHidden(true);
		nameInfo.setControllerId(((AlarmListInfo) super.getDeviceInfo()).getControllerId());
		nameInfo.getReadBinding().setObjectType(objectType);
		nameInfo.getReadBinding().setObjectId(objectID);
		nameInfo.getReadBinding().setMemberId(0x1100);

		nameDevice = new eu.ixmero.device2.StringValue(nameInfo);
		nameDevice.addListener(false, ChangeEvent.CHANGE, updateCallback);
		nameDevice.refresh(false, false);

		// Derived from nameInfo via copy(), so it starts with the same controller, object type and
		// id; it then gets its own name and member id.
		final StringDeviceInfo instanceNameInfo = (StringDeviceInfo) nameInfo.copy();
		instanceNameInfo.setName(((AlarmListInfo) super.getDeviceInfo()).name + " - instance name");
		instanceNameInfo.getReadBinding().setMemberId(0x10d);

		instanceNameDevice = new eu.ixmero.device2.StringValue(instanceNameInfo);
		instanceNameDevice.addListener(false, ChangeEvent.CHANGE, updateCallback);
		instanceNameDevice.refresh(false, false);
	}

	/**
	 * Builds the published entry from every sub-device. If any input is still unknown it only
	 * reports UNKNOWN and returns, so the previous entry stays visible; EMPTY is published when
	 * the slot holds no alarm or the user may not read its class.
	 */
	@SuppressWarnings("SuspiciousMethodCalls")
	private synchronized void processAlarm() {
		final DecimalValue objectTypeValue = objectTypeDevice.getBoundValue();
		final DecimalValue objectIdValue = objectIdDevice.getBoundValue();
		final DecimalValue eventMemberValue = eventMemberDevice.getBoundValue();
		final TimeValue timeValue = timeDevice.getTimeValue();
		final DateValue dateValue = dateDevice.getDateState();
		final StringValue textValue = textDevice.getStringValue();
		final DecimalValue classValue = classDevice.getBoundValue();
		final BooleanValue eventStateValue = eventStateDevice.getBooleanState();
		final DecimalValue valueStateValue = valueStateDevice.getBoundValue();

		if (!objectTypeValue.isKnown() || !objectIdValue.isKnown() || !eventMemberValue.isKnown() || !timeValue.isKnown() || !dateValue.isKnown() || !textValue.isKnown() || !classValue.isKnown() || !eventStateValue.isKnown() || !valueStateValue.isKnown() || eventMemberValue.getValue() == null) {
			reportConnection(ValueStatus.UNKNOWN);
			return;
		}

		final LongValue reliabilityValue;
		// In live mode a null reliability device means the rebuild found no valid object, so the
		// slot is treated as empty.
		if (reliabilityDevice == null) {
			updateValue(AlarmEntry.EMPTY);
			return;
		} else {
			reliabilityValue = reliabilityDevice.getValueField();
			// Only the live device is read from the controller; the history device has no binding,
			// so it is not required to be known.
			if (!((AlarmListInfo) super.getDeviceInfo()).isHistory && !reliabilityValue.isKnown()) {
				reportConnection(ValueStatus.UNKNOWN);
				return;
			}
		}

		final StringValue nameValue;
		if (nameDevice == null) {
			updateValue(AlarmEntry.EMPTY);
			return;
		} else {
			nameValue = nameDevice.getStringValue();
			if (!nameValue.isKnown()) {
				reportConnection(ValueStatus.UNKNOWN);
				return;
			}
		}

		final StringValue instanceNameValue;
		// A missing instance name device reports UNKNOWN, while a missing name device above
		// publishes EMPTY.
		if (instanceNameDevice == null) {
			reportConnection(ValueStatus.UNKNOWN);
			return;
		} else {
			instanceNameValue = instanceNameDevice.getStringValue();
			if (!instanceNameValue.isKnown()) {
				reportConnection(ValueStatus.UNKNOWN);
				return;
			}
		}

		final int objectType = objectTypeValue.getValue().intValue();
		final int objectID = objectIdValue.getValue().intValue();
		final int eventMember = eventMemberValue.getValue().intValue();

		// Example: type 0x0002, id 5, member 0 still counts as an empty slot, because all three
		// must be non-zero.
		if (objectType == 0 || objectID == 0 || eventMember == 0) {
			updateValue(AlarmEntry.EMPTY);
			return;
		}

		final boolean active = eventStateValue.getValue();

		final AlarmEntry.AlarmEventState eMember = AlarmEntry.AlarmEventState.fromCode(eventMember);
		final AlarmEntry.AlarmObjectType oType = AlarmEntry.AlarmObjectType.fromCode(objectType);

		// Codes with no enum mapping still produce an entry from the raw controller text, with a
		// plain bell icon and no class.
		if (eMember == null || oType == null) {
			AppLog.warn("Unknown alarm type: " + eMember + "/" + oType + " ID=" + ValueConverter.toHex4(objectType) + " " + ValueConverter.toHex8(objectID) + " " + ValueConverter.toHex4(eventMember));
			updateValue(new AlarmEntry(getController(), dateValue.getValue(), timeValue.getValue(), textDevice.formatStateForDisplay(textValue), active ? "internal/bell_ring.svg" : "internal/bell_off_outline.svg", null, active));
			return;
		}

		// The raw controller text is the fallback template; each later setAlarmText call replaces
		// it only with a non-empty text.
		alarmTemplate = "";
		setAlarmText(textDevice.getStateText());

		final AlarmConfig alarmConfig = GlobalContext.themeStore.alarms;

		final int alarmClassID = classValue.getValue().intValue();
		// A class ID outside the configured classes (0-15) falls back to the default class.
		final BinaryDeviceInfo alarmClassInfo = alarmClassID >= 0 && alarmClassID < alarmConfig.getAlarmClasses().size() ? alarmConfig.getAlarmClasses().get(alarmClassID) : alarmConfig.defaultAlarmClass;

		// When RoleAccess denies read access for the class info and the default class, the alarm
		// is hidden as EMPTY instead of being shown.
		if (!RoleAccess.hasReadAccessToAny(alarmClassInfo, alarmConfig.defaultAlarmClass)) {
			updateValue(AlarmEntry.EMPTY);
			return;
		}

		// First configured alarm matching this object type and id, or null; the switch below then
		// uses an empty AnalogAlarmInfo or EnumAlarmInfo in its place.
		alarmInfo = (AlarmInfo) IterableUtils.find(alarmConfig.alarms, x -> AlarmConfig.isForObject(objectType, objectID, x));

		switch (oType) {
			case ANALOG: {
				final AnalogAlarmInfo info;
				if (alarmInfo instanceof AnalogAlarmInfo) {
					info = (AnalogAlarmInfo) alarmInfo;
				} else {
					info = new AnalogAlarmInfo("");
				}

				// Defaults are applied first and the alarm's own text second, so a non-empty
				// per-alarm text wins and an empty one leaves the default. An active event uses
				// the field directly, an inactive one uses the getter variant.
				switch (eMember) {
					case FAULT:
						setAlarmText(active ? alarmConfig.analogDefaults.faultText : alarmConfig.analogDefaults.getFaultText());
						setAlarmText(active ? info.faultText : info.getFaultText());
						break;
					case HIGH_LIMIT:
						setAlarmText(active ? alarmConfig.analogDefaults.highLimitText : alarmConfig.analogDefaults.getHighLimitText());
						setAlarmText(active ? info.highLimitText : info.getHighLimitText());
						break;
					case LOW_LIMIT:
						setAlarmText(active ? alarmConfig.analogDefaults.lowLimitText : alarmConfig.analogDefaults.getLowLimitText());
						setAlarmText(active ? info.lowLimitText : info.getLowLimitText());
						break;
					case OVERRIDDEN:
						setAlarmText(active ? alarmConfig.analogDefaults.overriddenText : alarmConfig.analogDefaults.getOverriddenText());
						setAlarmText(active ? info.overriddenText : info.getOverriddenText());
						break;
				}

				break;
			}
			case ENUM: {
				final EnumAlarmInfo info;
				if (alarmInfo instanceof EnumAlarmInfo) {
					info = (EnumAlarmInfo) alarmInfo;
				} else {
					info = new EnumAlarmInfo("");
				}

				switch (eMember) {
					case FAULT:
						setAlarmText(active ? alarmConfig.enumDefaults.faultText : alarmConfig.enumDefaults.getFaultText());
						setAlarmText(active ? info.faultText : info.getFaultText());
						break;
					case OVERRIDDEN:
						setAlarmText(active ? alarmConfig.enumDefaults.overriddenText : alarmConfig.enumDefaults.getOverriddenText());
						setAlarmText(active ? info.overriddenText : info.getOverriddenText());
						break;
					case OFFNORMAL:
						setAlarmText(active ? alarmConfig.enumDefaults.offNormalText : alarmConfig.enumDefaults.getOffNormalText());
						setAlarmText(active ? info.offNormalText : info.getOffNormalText());
						break;
				}

				break;
			}
		}

		// A failure anywhere in placeholder filling is logged below, and the entry is still
		// published with whatever text had been built by then.
		try {

			setAlarmText(TranslationManager.translate(alarmTemplate));

			replaceTemplateVar("[[alarmDate]]", DateDevice.formatDate(dateValue));
			replaceTemplateVar("[[alarmTime]]", timeDevice.formatState(timeValue));
			replaceTemplateVar("[[alarmClass]]", TranslationManager.translate(alarmClassInfo.name));
			replaceTemplateVar("[[alarmText]]", TranslationManager.translate(textDevice.formatState(textValue)));
			replaceTemplateVar("[[targetId]]", TranslationManager.translate(ValueConverter.toHex4(objectType) + " " + ValueConverter.toHex8(objectID)));

			// History rows have no live reliability, so for FAULT the stored value state number is
			// formatted through the history reliability device; other members get an empty value.
			if (((AlarmListInfo) super.getDeviceInfo()).isHistory) {
				if (eMember == AlarmEntry.AlarmEventState.FAULT) {
					final BigDecimal num = valueStateValue.getValue();
					String val = "";
					if (num != null) {
						final LongValue lVal = new LongValue(num.longValue());
						val = reliabilityDevice.formatState(lVal);
					}
					replaceTemplateVar("[[targetReliability]]", TranslationManager.translate(val));
				} else {
					replaceTemplateVar("[[targetReliability]]", "");
				}
			} else {
				// A live reliability value that cannot be formatted leaves the placeholder empty
				// rather than aborting the template.
				try {
					replaceTemplateVar("[[targetReliability]]", TranslationManager.translate(reliabilityDevice.formatState(reliabilityValue)));
				} catch (Exception ignored) {
					replaceTemplateVar("[[targetReliability]]", "");
				}
			}

			StatusValue targetStatus = null;

			if (alarmInfo != null) {
				replaceTemplateVar("[[alarmName]]", TranslationManager.translate(alarmInfo.name));

				final BaseDevice<?> target = GlobalContext.sessionManager.findOutputByUid(alarmInfo.target);

				// Moves this listener from the old target to the new one, so only the current
				// target can trigger a rebuild through refresh().
				if (this.targetObject != target) {
					if (targetObject != null) {
						targetObject.removeListener(ChangeEvent.CHANGE, this);
					}

					targetObject = target;
					if (target != null) {
						targetObject.addListener(false, ChangeEvent.CHANGE, this);
					}
				}
			} else {
				replaceTemplateVar("[[alarmName]]", "");
				if (targetObject != null) {
					targetObject.removeListener(ChangeEvent.CHANGE, this);
					targetObject = null;
				}
			}

			// Without a target the object's own name from the controller is used.
			if (targetObject == null) {
				replaceTemplateVar("[[targetName]]", TranslationManager.translate(nameValue.getValue()));
			} else {
				// Waits, by reporting UNKNOWN and returning without publishing, until the target's
				// name override (if any) and the target state both have a status other than NONE.
				if (targetObject.nameOverride == null || targetObject.nameOverride.getStringValue().getStatus() != ValueStatus.NONE) {
					targetStatus = targetObject.getState();

					if (targetStatus.getStatus() == ValueStatus.NONE) {
						reportConnection(ValueStatus.UNKNOWN);
						return;
					}

					replaceTemplateVar("[[targetName]]", TranslationManager.translate(targetObject.getName()));
				} else {
					reportConnection(ValueStatus.UNKNOWN);
					return;
				}
			}

			replaceTemplateVar("[[displayName]]", TranslationManager.translate(nameValue.getValue()));
			replaceTemplateVar("[[instanceName]]", TranslationManager.translate(instanceNameValue.getValue()));

			// Example: a history ANALOG HIGH_LIMIT alarm with no target gives a null targetObject;
			// the call throws, and the catch formats the stored value state instead.
			if (((AlarmListInfo) super.getDeviceInfo()).isHistory) {
				if (oType == AlarmEntry.AlarmObjectType.ANALOG && (eMember == AlarmEntry.AlarmEventState.HIGH_LIMIT || eMember == AlarmEntry.AlarmEventState.LOW_LIMIT || eMember == AlarmEntry.AlarmEventState.OVERRIDDEN)) {
					try {
						replaceTemplateVar("[[targetValue]]", targetObject.formatStateForDisplay(targetStatus));
					} catch (Exception e) {
						replaceTemplateVar("[[targetValue]]", valueStateDevice.formatState(valueStateValue));
					}
				} else if (oType == AlarmEntry.AlarmObjectType.ENUM && (eMember == AlarmEntry.AlarmEventState.OFFNORMAL || eMember == AlarmEntry.AlarmEventState.OVERRIDDEN)) {
					// A null value state or a missing target also lands in the catch and falls
					// back to the raw value state.
					try {
						final BigDecimal num = valueStateValue.getValue();
						final LongValue lVal = new LongValue(num.longValue());
						replaceTemplateVar("[[targetValue]]", TranslationManager.translate(targetObject.formatState(lVal)));
					} catch (Exception e) {
						replaceTemplateVar("[[targetValue]]", valueStateDevice.formatState(valueStateValue));
					}
				} else {
					replaceTemplateVar("[[targetValue]]", "");
				}
			} else {
				// A live alarm shows the target's current value, or the value state when there is
				// no target.
				try {
					replaceTemplateVar("[[targetValue]]", targetObject.formatStateForDisplay(targetStatus));
				} catch (Exception e) {
					replaceTemplateVar("[[targetValue]]", valueStateDevice.formatState(valueStateValue));
				}
			}
		} catch (Exception e) {
			// Logged with the partly filled template, then processing continues to choose the
			// icon.
			AppLog.warn("Could not process alarm template " + alarmTemplate, e);
		}

		// State index 1 is the active icon and index 0 the inactive one; each class needs at least
		// two states, or the exception reaches the timer task, which logs it and publishes
		// nothing.
		String icon = Collections.unmodifiableList(alarmClassInfo.states).get(active ? 1 : 0).icon;
		if (icon == null) {
			icon = Collections.unmodifiableList(alarmConfig.defaultAlarmClass.states).get(active ? 1 : 0).icon;
		}
		if (icon == null) {
			if (active) {
				icon = "internal/bell_ring.svg";
			} else {
				icon = "internal/bell_off_outline.svg";
			}
		}

		// The class ID is passed as read, even when it was out of range and the default class
		// supplied the icon and name.
		updateValue(new AlarmEntry(getController(), dateValue.getValue(), timeValue.getValue(), alarmTemplate, icon, alarmClassID, active));
	}

	/**
	 * Ignoring null and empty text means a candidate can never blank an already chosen template.
	 */
	private void setAlarmText(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}

		alarmTemplate = text;
	}

	/**
	 * Does nothing when there is no value, so such a placeholder stays visible in the text.
	 */
	private void replaceTemplateVar(String key, String value) {
		if (value == null || alarmTemplate == null) {
			return;
		}

		// an empty value also removes the space next to the placeholder
		if (value.equals("")) {
			setAlarmText(alarmTemplate.replace(" " + key, value));
			setAlarmText(alarmTemplate.replace(key + " ", value));
		}

		setAlarmText(alarmTemplate.replace(key, value));
	}

	/**
	 * Debounces rebuilds: only the first call while none is queued creates a task, so a burst of
	 * type, id and member changes yields one rebuildDevices run 400 ms after the first change.
	 */
	private void scheduleRebuild() {
		synchronized (refreshLock) {
			if (refreshTask == null) {
				refreshTask = new TimerTask() {
					@Override
					public void run() {
						// dispose nulls the field, so a task that was already queued returns
						// without rebuilding.
						if (refreshTask == null) {
							return;
						}

						// Cleared before the work starts, so a change arriving while
						// rebuildDevices runs queues a fresh task instead of being lost.
						refreshTask = null;
						try {
							rebuildDevices();
						} catch (Exception e) {
							AppLog.log(Level.WARN, e);
						}
					}
				};

				refreshTimer.schedule(refreshTask, 400);
			}
		}
	}

	/**
	 * Same debounce for processAlarm: three sub-device changes within 1500 ms give one run that
	 * sees all three new values.
	 */
	private void scheduleAlarmUpdate() {
		synchronized (updateLock) {
			if (updateTask == null) {
				updateTask = new TimerTask() {
					@Override
					public void run() {
						if (updateTask == null) {
							return;
						}

						updateTask = null;
						try {
							processAlarm();
						} catch (Exception e) {
							AppLog.log(Level.WARN, e);
						}
					}
				};

				updateTimer.schedule(updateTask, 1500);
			}
		}
	}

	/**
	 * The alarm state is a record, not a string; a call logs an error with the caller's stack
	 * trace and yields null.
	 */
	@Override
	protected String toStringValue(Object value) {
		AppLog.error("DO NOT USE THIS METHOD", new Exception());
		return null;
	}

	@Override
	public void dispose() {
		super.dispose();

		// Clearing the task fields first makes any queued rebuild or update return without
		// running.
		updateTask = refreshTask = null;

		// Held while disposing so a concurrent rebuildDevices or processAlarm, both synchronized,
		// cannot replace devices halfway through.
		synchronized (this) {
			if (textDevice != null) {
				textDevice.dispose();
			}

			if (v11) {
				dateDevice.dispose();
				timeDevice.dispose();
				objectTypeDevice.dispose();
				objectIdDevice.dispose();
				eventMemberDevice.dispose();
				eventStateDevice.dispose();
				classDevice.dispose();
				valueStateDevice.dispose();
			}

			if (reliabilityDevice != null) {
				reliabilityDevice.dispose();
			}

			if (nameDevice != null) {
				nameDevice.dispose();
			}

			if (instanceNameDevice != null) {
				instanceNameDevice.dispose();
			}

			if (targetObject != null) {
				targetObject.removeListener(ChangeEvent.CHANGE, this);
			}
		}
	}

	/**
	 * Reached through the target's change listener as well as through direct calls; it only queues
	 * a rebuild of the name and reliability devices.
	 */
	@Override
	public void refresh() {
		scheduleRebuild();
	}

	/**
	 * Both info getters hand back the AlarmListInfo given to the constructor.
	 */
	@Override
	public DeviceInfo getDeviceInfo() {
		return (AlarmListInfo) super.getDeviceInfo();
	}

	@Override
	public TopologyInfo getInfo() {
		return (AlarmListInfo) super.getDeviceInfo();
	}

	/**
	 * The state is the RecordValue set in the constructor.
	 */
	@Override
	public StatusValue getState() {
		return (RecordValue) super.getState();
	}
}
