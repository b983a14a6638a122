/*
 * Describes a file resource held in the cloud, with its path, name, extension, type, timestamps
 * and content. Content arrives as an encoded string under the JSON name data and is decoded into
 * bytes by getData on first use; the encoded form is then dropped so only one copy is kept.
 * Equality and hash code depend only on id.
 */
package eu.ixmero.cloudaccess.api2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.ixmero.util.Serializer;

import java.io.Serializable;

public class CloudResource implements Serializable, Cloneable
{
	private static final long serialVersionUID = -5527923437731633601L;

	@Expose public String path;
	@Expose public String name;
	@Expose public String extension;
	@Expose public String id;
	@Expose public ResourceType type;
	@Expose public Long created;
	@Expose public Long modified;

	@Expose @SerializedName("data")
	private String dataEncoded;

	private byte[] dataInternal;


	/** Gets resource data and decodes it if needed */

	public final byte[] getData()
	{
		// Decodes once: afterwards dataEncoded is null and later calls return the cached bytes;
		// with neither field set the result is null.
		if (dataInternal == null && dataEncoded != null)
		{
			dataInternal = Serializer.decodeToBytes(dataEncoded);
			dataEncoded = null;
		}

		return dataInternal;
	}


	/** Removes internal copy of resource data */

	public final void clearData()
	{
		dataInternal = null;
		dataEncoded = null;
	}


	@Override
	public String toString()
	{
		// Builds path/name.ext, skipping each missing part; path docs, name a and extension pdf
		// give docs/a.pdf, and all three null give an empty string.
		String url = "";

		if (path != null) {
			url += path + "/";
		}

		if (name != null) {
			url += name;
		}

		if (extension != null) {
			url += "." + extension;
		}

		return url;
	}


	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof CloudResource)) {
			return false;
		}

		// Compares by id alone; a null id on this object throws NullPointerException, and hashCode
		// does the same.
		return this.id.equals(((CloudResource)other).id);
	}


	@Override
	public int hashCode()
	{
		return this.id.hashCode();
	}


	/**
	 * File categories, each with a filter description, a short readable name and the extensions it
	 * covers; IMAGE is the only one with two.
	 */
	public static enum ResourceType
	{
		ICON("Vector images (*.svg)", "vector", "svg"),
		IMAGE("Bitmap images (*.png, *.jpg)", "bitmap", "png", "jpg"),
		DOCUMENT("Documents (*.pdf)", "document", "pdf"),
		WIZARD("Acme wizards (*.ihw)", "wizard", "ihw"),
		PROJECT("Acme projects (*.ihp)", "project", "ihp"),
		;

		private String[] extensions;
		private String description;
		private String readable;

		private ResourceType(String description, String readable, String... exts)
		{
			this.extensions = exts;
			this.description = description;
			this.readable = readable;
		}
	}
}
