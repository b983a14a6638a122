/*
 * Turns byte arrays into strings as UTF-8, patching invalid bytes by reading them as ISO-8859-1.
 * Both charsets are looked up once at class load, falling back to the platform default.
 * decodeRepaired runs a CharsetDecoder loop that swaps in one Latin-1 char per malformed run.
 * decodeSafe wraps it, falling back to a plain UTF-8 decode and then to "N/A".
 */
package eu.ixmero.util;

import eu.ixmero.context.GlobalContext;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes incoming UTF-8 bytes, repairing ISO-8859-1 characters
 */
public final class Utf8Decoder {

    private static final Charset UTF8;
    static {
        Charset utf8 = Charset.defaultCharset();
        try {
            utf8 = Charset.forName("UTF-8");
        } catch (Exception ex) {
            // Should be supported...
            AppLog.error("Charset UTF-8 not supported, using default", ex);
        }
        UTF8 = utf8;
    }

    private static final Charset LATIN1;
    static {
        Charset latin1 = Charset.defaultCharset();
        try {
            latin1 = Charset.forName("ISO-8859-1");
        } catch (Exception ex) {
            // Should be supported...
            AppLog.error("Charset ISO-8859-1 not supported, using default", ex);
        }
        LATIN1 = latin1;
    }

    /**
     * Safely decodes UTF8 byte array,
     * allowing to decode (mixed) UTF8 / ISO-8859-1 strings
     */
    public static String decodeSafe(byte[] input) {
        try {
            // A null input fails on input.length here and again in the fallback, so it yields
            // "N/A"; an empty array yields "".
            return decodeRepaired(input, 0, input.length);
        } catch (Exception ex) {
            try {
                return new String(input, "UTF-8");
            } catch (Exception e2) {
                return "N/A";
            }
        }
    }

    public static String decodeRepaired(byte[] input, int offset, int length) {
        if (input == null || input.length == 0) {
            return "";
        }
        // Only true when a fallback left both fields holding the same charset, so repair could
        // change nothing.
        if (LATIN1.equals(UTF8)) {
            return new String(input, LATIN1);
        }
        final CharsetDecoder utf8Decoder = UTF8.newDecoder();

        final CharsetDecoder latin1 = LATIN1.newDecoder();

        final ByteBuffer bbf = ByteBuffer.wrap(input, offset, length);

        final CharBuffer cbf = CharBuffer.allocate((int) (bbf.remaining() * utf8Decoder.maxCharsPerByte()));

        char repair = 0;
        while (true) {
            // endOfInput is true, so a truncated sequence at the end is reported as malformed
            // instead of waiting for more bytes.
            final CoderResult result = utf8Decoder.decode(bbf, cbf, true);
            if (result.isUnderflow()) {
                ((Buffer) cbf).flip();
                final String decoded = cbf.toString();
                if (GlobalContext.verbose && repair != 0) {
                    // Splits on braces and removes the fragments that also appear in a plain UTF-8
                    // decode, leaving only the repaired fragments to count and log.
                    final List<String> repaired = new ArrayList<>(Arrays.asList(decoded.split("[{}]")));
                    repaired.removeAll(Arrays.asList(new String(input, UTF8).split("[{}]")));
                    AppLog.warn(new StringBuilder("Repaired encoding for ").append(repaired.size()).append(" items: ").append(GlobalContext.gson.toJson(repaired)).toString());
                }
                return decoded;
            } else if (result.isMalformed() || result.isUnmappable()) {
                // repair becomes 1 after a successful Latin-1 substitution, and it only gates the
                // verbose log.
                char nextRepair = 1;
                char ch;
                try {
                    // Off Android, the byte read is the last one of the malformed run and decoding
                    // resumes right after it; on Android, the byte before it is read and decoding
                    // resumes one byte earlier. Example off Android: "caf" then a final 0xE9 is
                    // malformed with length 1, 0xE9 reads as 'é', and the result is "café".
                    ch = latin1.decode(
                            ByteBuffer.wrap(new byte[]{
                                    bbf.get(bbf.position() + result.length() - (GlobalContext.isAndroid() ? 2 : 1))})
                    ).get(0);
                } catch (Exception ex) {
                    // A failed repair keeps the previous repair state
                    nextRepair = repair;
                    ch = '\uFFFD';
                }
                ((Buffer) bbf).position(bbf.position() + result.length() - (GlobalContext.isAndroid() ? 1 : 0));
                cbf.put(ch);
                repair = nextRepair;
            } else {
                // Any other result is an overflow of cbf, so the whole input is decoded again as
                // plain UTF-8 with replacement characters.
                final String str = new String(input, UTF8);
                AppLog.warn("Cannot fully decode, returning original " + str);
                return str;
            }
        }
    }
}
