/*
 * Converts bytes to standard Base64 with '=' padding and back. The first static block fills the
 * 64-symbol alphabet, and the reverse table is built from it. Static blocks run in textual order,
 * so alphabet is complete before decodeTable is filled. decode and decodeUrlSafe both feed
 * decodeChars; decodeUrlSafe first undoes the character swaps that IdEncoder applies.
 */
package eu.ixmero.util;

/**
 * Provides Base64 encoding / decoding methods
 */
public final class Base64 {
    private static final String lineSeparator = System.getProperty("line.separator");
    private static final char[] alphabet = new char[64];

    static {
        int i = 0;
        for (char letterCode = 'A'; letterCode <= 'Z'; letterCode++) {
            alphabet[i++] = letterCode;
        }
        for (char letterCode = 'a'; letterCode <= 'z'; letterCode++) {
            alphabet[i++] = letterCode;
        }
        for (char numberCode = '0'; numberCode <= '9'; numberCode++) {
            alphabet[i++] = numberCode;
        }
        alphabet[i++] = '+';
        alphabet[i++] = '/';
    }

    public static char[] encode(byte[] data) {
        int len = data.length;
        // ceil(len*4/3) characters carry data, and the remaining slots of the last group become
        // '='. Example: 1 input byte gives olen 2 and "xx==", while 2 bytes give olen 3 and
        // "xxx=".
        int olen = (len * 4 + 2) / 3;	// output length without padding
        char[] out = new char[(len + 2) / 3 * 4];
        int n = len + 0;
        int ipos = 0;
        int opos = 0;

        while (ipos < n) {
            int i0 = data[ipos++] & 0xFF;
            // Missing trailing bytes count as 0, so the last group still splits into four 6-bit
            // indices.
            int i1 = ipos < n ? data[ipos++] & 0xFF : 0;
            int i2 = ipos < n ? data[ipos++] & 0xFF : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xF) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[opos++] = alphabet[o0];
            out[opos++] = alphabet[o1];
            out[opos] = opos < olen ? alphabet[o2] : '=';
            opos++;
            out[opos] = opos < olen ? alphabet[o3] : '=';
            opos++;
        }
        return out;
    }

    public static byte[] decodeUrlSafe(String string) {
        // Maps '.', '_' and '-' back to '+', '/' and '='.
        final String replaced = string.replace(".", "+").replace("_", "/").replace("-", "=");
        final char[] chars = replaced.toCharArray();
        return decodeChars(chars, 0, chars.length);
    }

    public static byte[] decode(String string) {
        char[] chars = string.toCharArray();
        return decodeChars(chars, 0, chars.length);
    }

    private static byte[] decodeChars(char[] in, int iOff, int iLen) {
        // The padded length must divide by 4, and trailing '=' are stripped only after this check.
        // Example: 8 chars ending in "==" leave iLen 6 and oLen 4.
        if (iLen % 4 != 0) {
            throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (iLen > 0 && in[iOff + iLen-1] == '=') {
            iLen--;
        }
        int oLen = (iLen * 3) / 4;
        byte[] out = new byte[oLen];
        int ip = iOff;
        int iEnd = iOff + iLen;
        int op = 0;
        while (ip < iEnd) {
            int i0 = in[ip++];
            int i1 = in[ip++];
            // After stripping, the last group may hold only 2 or 3 chars; 'A' decodes to 0, so the
            // missing bits add nothing.
            int i2 = ip < iEnd ? in[ip++] : 'A';
            int i3 = ip < iEnd ? in[ip++] : 'A';
            // This check runs before indexing, so a char above 127 raises this exception instead
            // of falling outside the 128-entry table.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            }
            int b0 = decodeTable[i0];
            int b1 = decodeTable[i1];
            int b2 = decodeTable[i2];
            int b3 = decodeTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            }
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[op++] = (byte)o0;
            // These guards drop the bytes that exist only because of padding in the last group.
            if (op<oLen) {
                out[op++] = (byte)o1;
            }
            if (op<oLen) {
                out[op++] = (byte)o2;
            }
        }
        return out;
    }

    private static final byte[] decodeTable = new byte[128];
    static {
        for (int i = 0; i < decodeTable.length; i++) {
            // -1 marks every char outside the alphabet, including '=', so the decoder rejects such
            // chars inside the data.
            decodeTable[i] = -1;
        }
        for (int i = 0; i < alphabet.length; i++) {
            decodeTable[alphabet[i]] = (byte)i;
        }
    }
}
