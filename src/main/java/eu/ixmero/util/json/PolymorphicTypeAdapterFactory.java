/*
 * Gson factory that stores the concrete subtype of a polymorphic value under a "class" label
 * inside its JSON object. The constructor registers the base class under its simple name, and
 * subclasses add subtypes through registerSubtype. Both maps must be filled before Gson first asks
 * for an adapter. Reading removes the label, maps it back to a class, and hands the rest to the
 * adapter Gson would use without this factory. Writing does the same in reverse and then appends
 * the label.
 */
package eu.ixmero.util.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import eu.ixmero.util.AppLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class PolymorphicTypeAdapterFactory<T> implements TypeAdapterFactory {

	/**
	 * Set whenever read fails. Nothing in this class clears it.
	 */
	public boolean error = false;
	private final Map<Class<? extends T>, String> subClassToLabel = new HashMap<>();
	private final Map<String, Class<? extends T>> labelToSubClass = new HashMap<>();

	public PolymorphicTypeAdapterFactory(Class<T> clasz) {
		registerSimpleName(clasz);
	}

	final protected void registerSimpleName(Class<? extends T> clasz) {
		registerSubtype(clasz, clasz.getSimpleName());
	}

	/**
	 * Both directions are stored. Reusing a label for a second class repoints the label at that
	 * class, while the first class keeps writing the same label.
	 */
	final protected void registerSubtype(Class<? extends T> clasz, String label) {
		subClassToLabel.put(clasz, label);
		labelToSubClass.put(label, clasz);
	}

	@Override
	public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
		Class<? super R> requestedType = type.getRawType();

		if (!subClassToLabel.containsKey(requestedType)) {
			return null;
		}

		return new SubtypeAdapter<>(gson, this);
	}

	final class SubtypeAdapter<R> extends TypeAdapter<R> {
		private final Gson gson;
		private final TypeAdapterFactory delegateFactory;

		private SubtypeAdapter(Gson gson, TypeAdapterFactory delegateFactory) {
			this.gson = gson;
			this.delegateFactory = delegateFactory;
		}

		@Override
		public final R read(JsonReader reader) {
			// Gson's getAsJsonObject throws IllegalStateException for a non-object element such as
			// a string or array, so only null and objects are handled here.
			JsonElement jsonElement = Streams.parse(reader);
			if (jsonElement.isJsonNull()) {
				return null;
			}
			JsonObject jsonObject = jsonElement.getAsJsonObject();
			// The label is removed before delegating so the reflective adapter does not meet a
			// field that the subtype does not declare.
			JsonElement labelElem = jsonObject.remove("class");
			if (labelElem == null) {
				AppLog.warn("Error getting object type.");
				error = true;
				return null;
			}
			String label = labelElem.getAsString();
			Class<? extends T> subtype = labelToSubClass.get(label);
			if (subtype == null) {
				AppLog.warn("Error getting object type " + label);
				error = true;
				return null;
			}
			TypeToken<? extends T> subtypeToken =
					TypeToken.get(subtype);
			// getDelegateAdapter skips this factory, which prevents the delegate from resolving
			// back to this adapter and recursing.
			TypeAdapter<?> delegate = gson.getDelegateAdapter(delegateFactory, subtypeToken);
			if (delegate == null) {
				AppLog.warn("JSON Parser Exception: Error getting delegate adaper.");
				error = true;
				return null;
			}
			return (R) delegate.fromJsonTree(jsonObject);
		}

		@Override
		public final void write(JsonWriter writer, R value) throws IOException {
			// Null values and unregistered classes are logged and written as JSON null.
			if (value == null) {
				AppLog.error("Serializing null object");
				writer.nullValue();
				return;
			}
			// The label is looked up by exact runtime class, so an instance of an unregistered
			// subclass is written as null.
			Class<? extends R> subType = (Class<? extends R>) value.getClass();
			TypeToken<? extends R> subtypeToken = TypeToken.get(subType);
			String typeName = subClassToLabel.get(subType);
			if (typeName == null) {
				AppLog.error("Null class label");
				writer.nullValue();
				return;
			}

			TypeAdapter delegate = gson.getDelegateAdapter(delegateFactory, subtypeToken);
			if (delegate == null) {
				AppLog.error("JSON Parser Exception: Error getting delegate adaper.");
				return;
			}
			// The delegate serializes to a tree first so the label can be added as one more
			// property before streaming.
			JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
			object.addProperty("class", typeName);
			Streams.write(object, writer);
		}
	}
}
