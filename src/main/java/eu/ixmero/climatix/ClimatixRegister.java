/*
 * Combines one or more consecutive Modbus registers into a single typed value described by a
 * BindingInfo. Register contents are decoded through DataType into a Number, and Numbers or
 * strings are encoded back into register writes. The constructor picks the registers and
 * subscribes a RegisterChangeListener to each one. That listener marks the cached byte view dirty
 * and schedules a delayed notification on the shared timer, which then fires this object's own
 * listeners. getBytes rebuilds the byte view lazily from the registers' current values, setBytes
 * splits bytes back into per-register writes, and both share this object's monitor with the
 * listener's dirty-flag update.
 */
package eu.ixmero.climatix;

import eu.ixmero.binding.BindingInfo;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.generic.RunnableTimerTask;
import eu.ixmero.util.AppLog;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Utility for holding and translating raw climatix register data into strongly
 * typed fields
 */
public final class ClimatixRegister extends ObservableBase {

	/**
	 * Ordered by register number, lowest first; stays empty when the constructor returns early on
	 * missing BindingInfo fields.
	 */
	public List<Register> registers = new ArrayList<Register>();

	private List<Byte> bytes;
	/**
	 * Starts true so the first getBytes builds the list; RegisterChangeListener sets it under this
	 * object's monitor and only getBytes clears it.
	 */
	boolean bytesDirty = true;
	public BindingInfo bindingInfo;

	/**
	 * One daemon timer shared by every instance, so pending notifications never keep the JVM
	 * alive.
	 */
	static final Timer notifyTimer = new Timer("ClimatixRegister Timer", true);
	/**
	 * Non-null while a notification is scheduled but has not yet run; read and written only under
	 * timerMutex.
	 */
	RunnableTimerTask notifyTask;
	final Object timerMutex = new Object();

	final Runnable notifyTimerRunnable = new Runnable() {
		
		public void run() {
			synchronized (timerMutex) {
				// Cleared before firing so that a register change arriving during the callbacks
				// schedules a fresh notification instead of being dropped.
				notifyTask = null;
			}
			// run listener callbacks...
			ObservableUtils.fireListeners(ClimatixRegister.this);
		}
	};

	public ClimatixRegister(String controllerId, BindingInfo bindingInfo) {
		this.bindingInfo = bindingInfo;
		
		if (bindingInfo.modbusRegisterType == null ||
				bindingInfo.modbusDataType == null ||
				bindingInfo.modbusRegisterNumber == null) {
			AppLog.warn("Missing fields in BindingInfo - couldn't create ClimatixRegister");
			return;
		}

		// number of bit width registers required to hold the data type
		// RegisterType.bits is bit width of corresponding register "bits"
		int numBitRegisters = bindingInfo.modbusDataType.bits / bindingInfo.modbusRegisterType.bits;
		// Ceiling division: IEEE_FLOAT needs 32/16 = 2 holding registers, BIT on 16-bit registers
		// gives 1/16 = 0 remainder 1 and so 1 register, and UNSIGNED_WORD on 1-bit registers needs
		// 16.
		if (bindingInfo.modbusDataType.bits % bindingInfo.modbusRegisterType.bits != 0) {
			numBitRegisters++;
		}

		// create enough registers
		for (int i = 0; i < numBitRegisters; i++) {
			int registerNumber = bindingInfo.modbusRegisterNumber + i;

			Register reg = RegisterDatabase.getOrCreate(controllerId,
					bindingInfo.modbusRegisterType, registerNumber);
			// Each register gets its own listener pointing back here, so a change in any of them
			// invalidates the cached bytes.
			reg.addListener(new RegisterChangeListener(this));
			registers.add(reg);
		}
	}

	/**
	 * Decodes the current bytes according to modbusDataType and returns null when the byte count
	 * doesn't match the type or a string field is empty or unparsable. UNSIGNED_WORD widens the
	 * char to int, so 0xFFFF gives 65535 rather than -1, and BIT gives the Integer 1 or 0.
	 */
	public Number getNumber() {
		List<Byte> bytes = getBytes();

		switch (bindingInfo.modbusDataType) {
		case UNSIGNED_WORD:
			Character unsignedWord = DataType.decodeUnsignedWord(bytes);
			return unsignedWord == null ? null : (int) unsignedWord;
		case SIGNED_WORD:
			return DataType.decodeSignedWord(bytes);
		case UNSIGNED_LONG:
			return DataType.decodeUnsignedLong(bytes);
		case SIGNED_LONG:
			return DataType.decodeSignedLong(bytes);
		case IEEE_FLOAT:
			return DataType.decodeFloat(bytes);
		case BIT:
			Boolean bits = DataType.decodeBit(bytes);
			return bits == null ? null : ( bits?1:0 );
		case STRING_20:
			String str20 = DataType.decodeString20(bytes);
			if (str20 == null || str20.isEmpty())
				return null;
			// Integers are tried first so "42" stays a Long, while "12.5" fails Long.valueOf and
			// comes back as the Double 12.5.
			try {
				return Long.valueOf(str20);
			} catch (Exception e) {
				try {
					return Double.valueOf(str20);
				} catch (Exception e1) {
				}
			}
			AppLog.warn("Unable to parse String as Number: " + str20);
			break;
		case STRING_40:
			String str40 = DataType.decodeString40(bytes);
			if (str40 == null || str40.isEmpty())
				return null;
			try {
				return Long.valueOf(str40);
			} catch (Exception e) {
				try {
					return Double.valueOf(str40);
				} catch (Exception e1) {
				}
			}
			AppLog.warn("Unable to parse String as Number: " + str40);
			break;
		}

		return null;
	}

	/**
	 * Uses a "dirty bit" to calculate the bytes only after register changes
	 * are reported
	 */
	synchronized public List<Byte> getBytes() {
		// The cached list itself is returned, so every caller shares it until a register change
		// marks it dirty.
		if (!bytesDirty)
			return bytes;

		List<Byte> newBytes = null;

		if (bindingInfo.modbusRegisterType.bits == 1) { // 1bit width
			List<Boolean> bits = new ArrayList<Boolean>(registers.size());
			for (Register reg : registers) {
				bits.add(((BooleanRegister) reg).value);
			}
			// For one 1-bit register, packBits pads seven false bits in front, so a true value
			// becomes the byte 0x80; decodeBit still reads it as true because it accepts any
			// non-zero byte.
			newBytes = packBits(bits);
			
		} else {
			// Each register is written high byte first, so 0x1234 becomes 12 34, and the first
			// register holds the high word, as setBytes splits them.
			ByteBuffer bb = ByteBuffer.allocate(registers.size() * 2).order(
					ByteOrder.BIG_ENDIAN);
			for(int i = 0; i < registers.size(); i++) {
				Character value = ((Register16)registers.get(i)).value;
				bb.putChar(value);
			}
			
			// Arrays.asList gives a fixed-size list backed by the boxed array.
			newBytes = Arrays.asList(ArrayUtils.toObject(bb.array()));
		}

		bytes = newBytes;
		bytesDirty = false;
		return bytes;
	}

	/**
	 * Narrowing follows Java casts: UNSIGNED_WORD keeps the low 16 bits, so 70000 becomes 4464 and
	 * -1 becomes 0xFFFF. BIT is true for any value whose long part is non-zero, so 0.5 gives
	 * false. Null input writes nothing.
	 */
	public void setNumber(Number num) {
		if (num == null)
			return;

		switch (bindingInfo.modbusDataType) {
		case UNSIGNED_WORD:
			setBytes(DataType.encodeUnsignedWord((char) num.shortValue()));
			break;
		case SIGNED_WORD:
			setBytes(DataType.encodeSignedWord(num.shortValue()));
			break;
		case UNSIGNED_LONG:
			setBytes(DataType.encodeUnsignedLong(num.longValue()));
			break;
		case SIGNED_LONG:
			setBytes(DataType.encodeSignedLong(num.intValue()));
			break;
		case IEEE_FLOAT:
			setBytes(DataType.encodeFloat(num.floatValue()));
			break;
		case BIT:
			setBytes(DataType.encodeBit(num.longValue() != 0));
			break;
		case STRING_20:
			setBytes(DataType.encodeString20(num.toString()));
			break;
		case STRING_40:
			setBytes(DataType.encodeString40(num.toString()));
			break;
		}
	}

	/**
	 * For numeric types, parse failures are swallowed and nothing is written. BIT is true only for
	 * exactly "true" or "1", so "TRUE" or "yes" write false.
	 */
	public void setValue(String str) {
		if (str == null)
			return;
		switch (bindingInfo.modbusDataType) {
		case UNSIGNED_WORD:
			try {
				setBytes(DataType.encodeUnsignedWord((char) Integer.valueOf(str)
						.intValue()));
			} catch (Exception e) {
			}
			break;
		case SIGNED_WORD:
			try {
				setBytes(DataType.encodeSignedWord(Short.valueOf(str).shortValue()));
			} catch (Exception e) {
			}
			break;
		case UNSIGNED_LONG:
			try {
				setBytes(DataType.encodeUnsignedLong(Long.valueOf(str)));
			} catch (Exception e) {
			}
			break;
		case SIGNED_LONG:
			try {
				setBytes(DataType.encodeSignedLong(Integer.valueOf(str)));
			} catch (Exception e) {
			}
			break;
		case IEEE_FLOAT:
			try {
				setBytes(DataType.encodeFloat(Float.valueOf(str)));
			} catch (Exception e) {
			}
			break;
		case BIT:
			setBytes(DataType.encodeBit(str.equals("true") || str.equals("1")));
			break;
		case STRING_20:
			setBytes(DataType.encodeString20(str));
			break;
		case STRING_40:
			setBytes(DataType.encodeString40(str));
			break;
		}
	}

	/**
	 * Returns false without touching any register when the length differs from
	 * modbusDataType.bytes or the register count does not match. A true result means each
	 * register's setValue was called, which sends a write through its controller; the cached bytes
	 * change only once a register's listener fires.
	 */
	synchronized public boolean setBytes(byte[] bytes) {
		if (bytes == null || bindingInfo.modbusDataType.bytes != bytes.length)
			return false;

		if (bindingInfo.modbusRegisterType.bits == 1) { // 1bit width
			List<Boolean> bits = unpackBits(bytes);
			// One BIT byte unpacks to eight bits; its value is the lowest one, where encodeBit puts it.
			if (bits.size() > registers.size()) {
				bits = bits.subList(0, registers.size());
			}
			if (bits.size() != registers.size()) {
				AppLog.error("Inconsistent bits and registers number");
				return false;
			}
			for (int i = 0; i < registers.size(); i++) {
				registers.get(i).setValue(bits.get(i));
			}
			return true;
		} else {
			// A 4-byte float splits into two 16-bit values for two registers, and a single BIT
			// byte 01 is padded to 00 01 and gives one register value 0x0001.
			List<Character> values = unpackRegisters(bytes);
			if (values.size() != registers.size()) {
				AppLog.error("Inconsistent data length and registers number");
				return false;
			}
			for(int i = 0; i < registers.size(); i++) {
				registers.get(i).setValue(values.get(i));
			}
			return true;
		}
	}

	/**
	 * bit array to byte array
	 */
	private static List<Byte> packBits(List<Boolean> bits) {

		// Pads at the front, not the end, and mutates the caller's list. For example [T,F,T]
		// becomes five false then T,F,T, and since bit j of each group goes to bit j of its byte,
		// the result is 0xA0.
		while (bits.size() % 8 != 0) {
			bits.add(0, Boolean.FALSE);
		}

		List<Byte> bytes = new ArrayList<Byte>();
		byte b;
		for (int i = 0; i < bits.size() / 8; i++) {
			List<Boolean> subList = bits.subList(i * 8 + 0, i * 8 + 8);
			b = 0;
			for (int j = 0; j < 8; j++) {
				// XOR into a zeroed byte acts as OR because each bit position is set only once.
				b ^= (subList.get(j) ? 1 : 0) << j;
			}
			bytes.add(b);
		}

		return bytes;
	}

	/**
	 * byte array to bit array
	 */
	private static List<Boolean> unpackBits(byte[] bytes) {

		if (bytes == null) {
			return null;
		}

		List<Boolean> bits = new ArrayList<Boolean>();
		for (byte b : bytes) {
			for (int i = 0; i < 8; i++) {
				// Least significant bit first: byte 0x05 unpacks to true, false, true, then five
				// false.
				bits.add((1 << i & b) != 0);
			}
		}

		return bits;
	}

	/**
	 * unsigned byte array to int (character) array
	 */
	private static List<Character> unpackRegisters(byte[] bytes) {

		if (bytes == null) {
			return null;
		}
		List<Byte> byteList = new ArrayList<Byte>();
		for (byte b : bytes) {
			byteList.add(b);
		}

		if (byteList.size() % 2 != 0) {
			// An odd count gets a zero byte in front, so the lone first byte becomes a low byte:
			// 7F becomes 0x007F.
			byteList.add(0, (byte) 0);
		}

		List<Character> integers = new ArrayList<Character>();
		for (int i = 0; i < byteList.size(); i = i + 2) {
			// Masking with 0xff stops sign extension, so bytes 80 01 give 0x8001 instead of a
			// sign-filled value.
			integers.add((char)((byteList.get(i) & 0xff) << 8 | (byteList.get(i + 1) & 0xff)));
		}

		return integers;
	}

	@Override
	public void addListener(ObservableBase.Listener listener) {
		ObservableUtils.addListener(this, listener);
	}
	
	@Override
	public void addListenerAndFire(ObservableBase.Listener listener, boolean fireImmediately) {
		ObservableUtils.addListenerAndFire(this, listener, fireImmediately);
	}

	@Override
	public void fireChanged() {
		// Fires listeners at once, bypassing the 100 ms delay used for register changes.
		ObservableUtils.fireListeners(this);
	}

}
