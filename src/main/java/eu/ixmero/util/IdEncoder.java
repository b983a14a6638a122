/*
 * Packs a 16-bit OEM id, a 32-bit controller id and a 16-bit application id into 8 bytes, then
 * encodes them with Base64. The big-endian form swaps '+', '/' and '=' for '.', '_' and '-', which
 * Base64.decodeUrlSafe reverses. The little-endian form stays plain Base64.
 */
package eu.ixmero.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Encodes ids as URL-safe Base64 strings
 */
public final class IdEncoder {
    public static String encodeId(Integer oemId,
                                  Integer controllerId,
                                  Integer applicationId) {
        // Big endian
        final ByteBuffer b = ByteBuffer.allocate(8);
        // shortValue keeps only the low 16 bits, so 70000 becomes 4464.
        b.putShort(oemId.shortValue());
        b.putInt(controllerId);
        b.putShort(applicationId.shortValue());
        return encodeBase64(b)
                .replace("+", ".")
                .replace("/", "_")
                .replace("=", "-");
    }

    /**
     * @return id encoded in little endian mode
     */
    public static String encodeIdLittleEndian(Integer oemId,
                                              Integer controllerId,
                                              Integer applicationId) {
        final ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(oemId.shortValue());
        b.putInt(controllerId);
        b.putShort(applicationId.shortValue());
        return encodeBase64(b);
    }

    public static String encodeBase64(ByteBuffer b) {
        // array() returns the whole 8-byte backing array, which gives 12 characters; the last one
        // is a single '='.
        return String.copyValueOf(
            Base64.encode(b.array())
        );
    }
}
