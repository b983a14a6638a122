package eu.ixmero.climatix;

import eu.ixmero.util.AppLog;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Wire data types. bytes is the exact length each decoder accepts and each encoder returns; bits
 * sets how many registers ClimatixRegister allocates.
 */
public enum DataType {

	UNSIGNED_WORD(0,16,2), //				"Unsigned 2-byte integer (character)"
	SIGNED_WORD(1,16,2), //					"Signed 2-byte integer (short)"
	UNSIGNED_LONG(2,32,4),//				"Unsigned 4-byte integer (long)"
	SIGNED_LONG(3,32,4), //					"Signed 4-byte integer (int)"
	IEEE_FLOAT(4, 32,4), //					"4-byte floating point number (float)"
	BIT(5,1,1), //							"Binary value"
	STRING_20(6,20*8,20), //				"Textual data in 2-byte characters"
	STRING_40(7,40*8,40); //				"Textual data in 2-byte characters"
	
	public final int number; // 0..7 number
	public final int bits; // size of data in bits
	public final int bytes; // size of data in registers / bytes
	

	DataType(int number, int bits, int bytes) {
		this.number = number;
		this.bits = bits;
		this.bytes = bytes;
	}

	public static Character decodeUnsignedWord(List<Byte> bytes) {
		if(!UNSIGNED_WORD.checkLength(bytes))
			return null;
		
		ByteBuffer bb = toBuffer(bytes, UNSIGNED_WORD.bytes);
		return bb.getChar();
	}

	public static Short decodeSignedWord(List<Byte> bytes) {
		if(!SIGNED_WORD.checkLength(bytes))
			return null;
		
		ByteBuffer bb = toBuffer(bytes, SIGNED_WORD.bytes);
		return bb.getShort();
	}

	public static Long decodeUnsignedLong(List<Byte> bytes) {
		if(!UNSIGNED_LONG.checkLength(bytes))
			return null;
		
		ByteBuffer bb = toBuffer(bytes, UNSIGNED_LONG.bytes + 4); // Long uses 8 bytes
		return bb.getLong();
	}

	public static Integer decodeSignedLong(List<Byte> bytes) {
		if(!SIGNED_LONG.checkLength(bytes))
			return null;
		
		ByteBuffer bb = toBuffer(bytes, SIGNED_LONG.bytes);
		return bb.getInt();
	}

	public static Float decodeFloat(List<Byte> bytes) {
		if(!IEEE_FLOAT.checkLength(bytes))
			return null;
		
		ByteBuffer bb = toBuffer(bytes, IEEE_FLOAT.bytes);
		return bb.getFloat();
	}

	/**
	 * Null elements are ignored, so a list holding only nulls or zeros gives false; an empty list
	 * gives null.
	 */
	public static Boolean decodeBit(List<Byte> bytes) {
		if(bytes == null || bytes.isEmpty()) return null;
		
		// true if any byte is non-zero
		for(Byte b: bytes) {
			if(b != null && b != 0) return true;
		}
		return false;
	}

	public static String decodeString20(List<Byte> bytes) {
		if(!STRING_20.checkLength(bytes))
			return null;
		
		return readString(bytes);
	}

	public static String decodeString40(List<Byte> bytes) {
		if(!STRING_40.checkLength(bytes))
			return null;
		
		return readString(bytes);
	}

	/**
	 * Reads one character per byte up to the first zero or null byte; zero bytes after the text
	 * act as the terminator.
	 */
	private static String readString(List<Byte> bytes) {
		if(bytes == null)
			return null;

		StringBuilder sb = new StringBuilder(bytes.size());
		for (int i = 0; i < bytes.size(); i++) {
			Byte b = bytes.get(i);
			if (b == null || b == 0)
				break;
			sb.append((char) (b.byteValue() & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] encodeUnsignedWord(Character num) {
		if (num == null) return null;
		
		ByteBuffer bb = ByteBuffer.allocate(UNSIGNED_WORD.bytes).order(ByteOrder.BIG_ENDIAN);
		bb.putChar(num);
		return bb.array();
	}

	public static byte[] encodeSignedWord(Short num) {
		if (num == null) return null;
		
		ByteBuffer bb = ByteBuffer.allocate(SIGNED_WORD.bytes).order(ByteOrder.BIG_ENDIAN);
		bb.putShort(num);
		return bb.array();
	}

	/**
	 * Values are clamped to 0..4294967295 and the low four bytes of the 8-byte form are kept, so
	 * 70000 becomes 00 01 11 70.
	 */
	public static byte[] encodeUnsignedLong(Long num) {
		if (num == null) return null;
		
		if(num < 0) num = 0L;
		else if(num > 4294967295L) num = 4294967295L;
		
		ByteBuffer bb = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
		bb.putLong(num); // MUST be Long - if we pass it as int - it would sign expand before serialization
		return ArrayUtils.subarray(bb.array(), 4, 8);
	}

	public static byte[] encodeSignedLong(Integer num) {
		if (num == null) return null;
		
		ByteBuffer bb = ByteBuffer.allocate(SIGNED_LONG.bytes).order(ByteOrder.BIG_ENDIAN);
		bb.putInt(num);
		return bb.array();
	}

	public static byte[] encodeFloat(Float num) {
		if (num == null) return null;
		
		ByteBuffer bb = ByteBuffer.allocate(IEEE_FLOAT.bytes).order(ByteOrder.BIG_ENDIAN);
		bb.putFloat(num);
		return bb.array();
	}

	/**
	 * Single byte: 01 for true, 00 for false.
	 */
	public static byte[] encodeBit(Boolean num) {
		if (num == null) return null;
		
		ByteBuffer bb = ByteBuffer.allocate(BIT.bytes).order(ByteOrder.BIG_ENDIAN);
		bb.put((byte) (num.booleanValue() ? 1 : 0));
		return bb.array();
	}

	public static byte[] encodeString20(String str) {
		if(str == null) return null;
		
		if(str.length() > STRING_20.bytes) str = str.substring(0, STRING_20.bytes);
		
		// allocate zero-fills, so bytes after the text stay zero and readString stops there.
		ByteBuffer bb = ByteBuffer.allocate(STRING_20.bytes).order(ByteOrder.BIG_ENDIAN);
		for(int i = 0; i < str.length(); i++) {
			bb.put((byte) str.charAt(i)); // one byte per character, as readString reads it
		}
		return bb. array();
	}

	public static byte[] encodeString40(String str) {
		if(str == null) return null;
		
		if(str.length() > STRING_40.bytes) str = str.substring(0, STRING_40.bytes);
		
		ByteBuffer bb = ByteBuffer.allocate(STRING_40.bytes).order(ByteOrder.BIG_ENDIAN);
		for(int i = 0; i < str.length(); i++) {
			bb.put((byte) str.charAt(i)); // one byte per character, as readString reads it
		}
		return bb.array();
	}

	
	/**
	 * Accepts only an exact match. Null or any other length logs a warning and returns false, so
	 * decoders yield null rather than a partial value.
	 */
	private boolean checkLength(List<Byte> bytes) {
		if(bytes == null || bytes.size() != this.bytes) {
			AppLog.warn("Bytes length ("+ (bytes == null ? "null": bytes.size()) +
					") is not requested length ("+ toString() + ":"+ this.bytes + "size)");
			return false;
		}
		return true;
	}
	
	/**
	 * Left-pads with zero bytes up to size, or keeps only the trailing size bytes, and returns the
	 * buffer ready to read from position 0. Big-endian, as the encoders write: the first register
	 * holds the high word. bytes must not be null. Position and flip are called
	 * through Buffer, whose methods exist on every Java version; ByteBuffer overrides them only
	 * from Java 9.
	 */
	private static ByteBuffer toBuffer(List<Byte> bytes, int size) {
		ByteBuffer bb = ByteBuffer.allocate(size).order(ByteOrder.BIG_ENDIAN);
		if(bytes.size() > size) { // keep only the trailing bytes
			bytes = bytes.subList(bytes.size() - size, bytes.size());
		}
		
		((Buffer) bb).position(size - bytes.size());
		for(int i = 0; i < bytes.size(); i++) {
			bb.put(bytes.get(i));
		}
		((Buffer) bb).flip();
		return bb;
	}
}
