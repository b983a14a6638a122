/*
 * Validates, extracts and converts device identifiers of the form "X-AAAA-BBBB…" (a one-letter
 * prefix followed by dash-separated four-character alphanumeric groups) and their undashed raw
 * form. toRawId and toCloudId are inverses for the 'C' prefix when the raw length is a multiple of
 * four.
 */
package eu.ixmero.util;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public final class DeviceIds {

	public static boolean isCloudId(String id) {
		return matchesIdFormat('C', id);
	}

	public static boolean isHostOrResourceId(String id) {
		return matchesIdFormat('H', id) || matchesIdFormat('R', id);
	}

	/**
	 * A string is accepted only if it survives a round trip through UUID parsing unchanged apart
	 * from letter case, so forms that UUID.fromString would accept but reformat are rejected.
	 */
	public static boolean isUuid(String id) {
		if (id == null) return false;
		try {
			return id.equalsIgnoreCase(UUID.fromString(id).toString());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Accepts either the prefixed form with at least two groups or the raw form of at least eight
	 * alphanumerics in multiples of four; the raw form matches whatever the prefix, e.g.
	 * "ab12cd34" passes for 'C', 'H' and 'R'.
	 */
	public static boolean matchesIdFormat(Character prefix, String id) {
		if (id == null || id.isEmpty()) return false;
		// Uppercasing first makes both the prefix test and the pattern case-insensitive, so
		// "c-ab12-cd34" passes for 'C'.
		id = id.toUpperCase(Locale.US);
		if (id.startsWith(prefix + "-")) {
			return id.matches("^" + prefix + "(\\-\\p{Alnum}{4}){2,}$");
		} else {
			return id.matches("^(\\p{Alnum}{4}){2,}$");
		}
	}

	public static String extractResourceId(String string) {
		// Case-sensitive and requires exactly three groups after H or R; the greedy leading ".*"
		// makes the captured id the last one in the string that can match. Returns null when
		// nothing matches.
		Pattern pattern = Pattern.compile(".*([HR](-\\p{Alnum}{4}){3}).*");
		Matcher matcher = pattern.matcher(string);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	public static String toRawId(String id) {
		return normalizeRaw('C', id);
	}

	private static String normalizeRaw(Character prefix, String id) {
		if (id != null && !id.isEmpty()) {
			// The prefix test is case-sensitive here, so "c-ab12" is not stripped and only gets
			// lowercased. Example: "C-AB12-CD34" becomes "ab12cd34".
			if (id.startsWith(prefix + "-")) {
				id = id.substring(2).replace("-", "");
			}
			id = id.toLowerCase(Locale.US).trim();
		}
		return id;
	}

	public static String toCloudId(String id) {
		return formatWithPrefix('C', id);
	}

	private static String formatWithPrefix(Character prefix, String id) {
		if (id != null && !id.isEmpty()) {
			// Normalizes through toRawId first, so the input may already be prefixed; a raw length
			// that is not a multiple of four returns the input unchanged.
			String rawId = toRawId(id).toUpperCase(Locale.US);
			if (rawId.length() % 4 != 0) return id;
			StringBuilder output = new StringBuilder(String.valueOf(prefix));
			int i = 0;
			int j = 4;
			// Emits one "-XXXX" group per four characters, e.g. "AB12CD34" gives "C-AB12-CD34".
			while (j <= rawId.length()) {
				output.append("-").append(rawId.substring(i, j));
				i = j;
				j += 4;
			}
			return output.toString();
		}
		return id;
	}

}
