/*
 * Queries the cloud for release information on the running software and encodes the API version as
 * a single integer. getCurrentVersion derives brand, software type and platform from the customer
 * configuration and the runtime. fetchVersion then checks these against the allowed lists before
 * building the request path, so an unknown combination becomes a failed status instead of a
 * request. The GET carries no auth header, and its JSON reply is decoded into a VersionStatus.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.ObjectUtils;

public class Version {

	public static final List<String> BRANDS = Arrays.asList("ixmero", "ochsner", "oilon", "agroel");

	public static final List<String> SW_TYPES = Arrays.asList("app", "studio");

	public static final List<String> APP_PLATFORMS = Arrays.asList("android", "ios", "windows");

	public static final List<String> STUDIO_PLATFORMS = Arrays.asList("mac", "windows");

	public static final List<String> VERSION_TYPES = Arrays.asList("stable", "beta", "latest", "all");

	/**
	 * Major times 10000, plus minor times 100, plus patch: "2.23.6" gives 20000 + 2300 + 6 =
	 * 22306.
	 */
	public static int getApiVersion() {
		return parseVersion("2.23.6");
	}

	/**
	 * Any malformed string, such as one with fewer than three parts or a non-numeric part, yields
	 * 0. Results stay ordered like the versions only while minor and patch are below 100.
	 */
	private static int parseVersion(String apiVersionStr) {
		try {
			final String[] versionToParse = apiVersionStr.split("\\.");
			return (Integer.valueOf(versionToParse[0]) * 10000) + (Integer.valueOf(versionToParse[1]) * 100) + Integer.valueOf(versionToParse[2]);
		} catch (Exception e) {
			return 0;
		}
	}

	public static VersionStatus getCurrentVersion() {
		// The brand is lowercased with Locale.US so it matches the lowercase BRANDS entries
		// whatever the default locale is. Platform is android on Android, otherwise windows or mac
		// from the OS, otherwise null, which then fails validation. The version type is always
		// "all".
		return fetchVersion(CustomerConfig.getCurrentCustomer().toString().toLowerCase(Locale.US), GlobalContext.isNativeApp() ? "app" : "studio", GlobalContext.isAndroid() ? "android" : (SystemUtils.IS_OS_WINDOWS ? "windows" : (SystemUtils.IS_OS_MAC ? "mac" : null)), "all");
	}

	private static VersionStatus fetchVersion(String brand, String type, String platform, String version) {

		try {
			// The platform must belong to the list for the chosen type. Because the lists hold no
			// null, these checks also keep null values out of the path substitutions.
			if (!BRANDS.contains(brand) || !SW_TYPES.contains(type) || (ObjectUtils.equals(type, "app") && !APP_PLATFORMS.contains(platform)) || (ObjectUtils.equals(type, "studio") && !STUDIO_PLATFORMS.contains(platform)) || !VERSION_TYPES.contains(version))
				throw new IllegalArgumentException("Invalid argument.");

			final String address = "https://cloud.example/2/version/{brand}/{swType}/{platform}/{versionType}".replace("{brand}", brand).replace("{swType}", type).replace("{platform}", platform).replace("{versionType}", version);

			final String info = Http.get(address, null, null);
			if (info == null) {
				throw new IOException("Unable to connect to the Example Cloud");
			}

			return GlobalContext.gson.fromJson(info, VersionStatus.class);
		} catch (Exception ex) {
			AppLog.warn("Can't get version info for " + brand + "/" + type + "/" + platform + "/" + version, ex);
			return new VersionStatus(false, ex.getMessage());
		}
	}
}
