/*
 * Gson adapter that reads any scalar JSON token as a string and writes strings back as JSON
 * strings or null. Booleans become "1" or "0", and numbers are formatted through one shared
 * DecimalFormat.
 */
package eu.ixmero.generic;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A collection of JSON strings adapters.
 */
public final class JsonStringAdapters {
	static DecimalFormat decimalFormat = new DecimalFormat();
	
	public static final TypeAdapter<String> STRING_ADAPTER = new TypeAdapter<String>() {
		@Override
		public final void write(JsonWriter out, String value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}
			out.value(value);
		}

		@Override
		public final String read(JsonReader in) throws IOException {
			JsonToken peek = in.peek();
			switch (peek) {
			case BOOLEAN:
				return in.nextBoolean() ? "1" : "0";
			case NULL:
				in.nextNull();
				return null;
			case STRING:
				return in.nextString();
			case NUMBER:
				// DecimalFormat is not thread-safe and the instance is shared by every read, hence
				// the lock.
				synchronized (decimalFormat) { return decimalFormat.format(in.nextDouble()); }
			default:
				throw new IllegalStateException("This is not parsable type: " + peek);
			}
		}
	};
	
	static {
		// US symbols give a '.' separator and no grouping, and up to 340 fraction digits avoid
		// rounding; example: 1.0 reads as "1", 2.5 as "2.5".
		decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		decimalFormat.setDecimalSeparatorAlwaysShown(false);
		decimalFormat.setGroupingUsed(false);		
		decimalFormat.setMaximumFractionDigits(340);
	}
}
