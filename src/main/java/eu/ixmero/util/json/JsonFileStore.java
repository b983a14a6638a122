/*
 * Reads and writes one Gson-mapped type as JSON. Every read path first parses to a JsonElement and
 * then goes through fromElement, the single conversion point a subclass can override, using the
 * protected gson field.
 */
package eu.ixmero.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonWriter;

import eu.ixmero.util.AppLog;
import eu.ixmero.util.Serializer;

import java.io.File;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.FileUtils;

public class JsonFileStore<T> {
	protected Gson gson;
	private final Class<T> typeOfT;

	public JsonFileStore(Class<T> typeOfT) {
		this.gson = new GsonBuilder().create();
		this.typeOfT = typeOfT;
	}

	public T fromElement(JsonElement element) {
		return gson.fromJson(element, typeOfT);
	}

	public final T fromString(String json) {
		return fromElement(gson.fromJson(json, JsonElement.class));
	}

	public final T fromReader(Reader reader) {
		return fromElement(gson.fromJson(reader, JsonElement.class));
	}

	/**
	 * Writes through a compressed writer to a ".tmp" sibling, then copies it over the target and
	 * deletes it, so a failed serialization never overwrites the target. Any Exception or Error is
	 * logged and reported as false.
	 */
	public final boolean saveTo(T object, File file) {
		try {
			File tempFile = new File(file.getAbsolutePath() + ".tmp");
			try (Writer writer = Serializer.openCompressedWriter(tempFile.getAbsolutePath())) {
				gson.toJson(object, typeOfT, new JsonWriter(writer));
			}
			FileUtils.copyFile(tempFile, file);
			FileUtils.deleteQuietly(tempFile);
			return true;

		} catch (Exception | Error e) {
			AppLog.error("Cannot serialize to " + file.getAbsolutePath(), e);
			return false;
		}
	}
}
