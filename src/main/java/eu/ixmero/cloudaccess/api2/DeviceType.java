/*
 * Device kinds, each with an ID pattern. matches upper-cases the ID and tests the whole string, so
 * lowercase hex IDs match too; WINDOWS and MAC accept any single-line ID.
 */
package eu.ixmero.cloudaccess.api2;

import java.util.Locale;

public enum DeviceType
{
	CLIMATIX("^([0-9A-F]{2}-){5}([0-9A-F]{2})$"),
	CLOUD_AP("^(H|R)(-([0-9A-F]){4}){3}$"),
	WINDOWS(".*"),
	MAC(".*");

	private String pattern;

	private DeviceType(String pattern)
	{
		this.pattern = pattern.toUpperCase(Locale.US);
	}

	public final boolean matches(String id)
	{
		return id != null && id.toUpperCase(Locale.US).matches(pattern);
	}
}
