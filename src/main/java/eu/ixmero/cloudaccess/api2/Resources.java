/*
 * Fetches cloud resources for a device, either one resource (by id or by path, name and extension)
 * or the full list. Each call converts a cloud-form device id to its raw form, sends it as the
 * X-Auth-Token header of a GET and decodes the JSON reply with the shared Gson instance. Failures
 * of any kind, including bad arguments and a missing reply, are logged and returned as an
 * unsuccessful status carrying the exception message instead of being thrown.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class Resources {

	/**
	 * Either resourceId or all three of path, fileName and extension must be present; resourceId
	 * takes precedence when both are given. A null optimize omits the optimized parameter, and
	 * addData false appends data=false.
	 */
	private static CloudResourceStatus fetchResource(String deviceId, String resourceId, String path, String fileName, String extension, boolean addData, Boolean optimize) {

		try {
			if (deviceId == null || (resourceId == null && (path == null || fileName == null || extension == null)))
				throw new IllegalArgumentException("Invalid argument.");

			if (DeviceIds.isCloudId(deviceId)) {
				deviceId = DeviceIds.toRawId(deviceId);
			}

			String address;
			if (resourceId != null) {
				address = "https://cloud.example/2/resource/{id}".replace("{id}", resourceId);
				if (optimize != null) {
					address += "?optimized=" + optimize;
				}
				if (!addData) {
					// The separator depends on whether optimize already opened the query: with
					// optimize true and addData false the address ends in
					// "?optimized=true&data=false", and with optimize null it ends in
					// "?data=false".
					address += (optimize == null ? "?" : "&") + "data=false";
				}
			} else {
				// Each part is URL-encoded as UTF-8 before substitution; the query is already open
				// here, so later parameters always use &.
				address = "https://cloud.example/2/resource/?path={path}&name={name}&extension={extension}".replace("{path}", URLEncoder.encode(path, "UTF-8")).replace("{name}", URLEncoder.encode(fileName, "UTF-8")).replace("{extension}", URLEncoder.encode(extension, "UTF-8"));
				if (optimize != null) {
					address += "&optimized=" + optimize;
				}
				if (!addData) {
					address += "&data=false";
				}
			}

			// Http.get reports a failed connection as null, which is turned into an IOException so
			// it takes the common failure path.
			final String reply = Http.get(address, null, Collections.singletonMap("X-Auth-Token", deviceId));
			if (reply == null) {
				throw new IOException("Unable to connect to the Example Cloud");
			}

			return GlobalContext.gson.fromJson(reply, CloudResourceStatus.class);
		} catch (Exception ex) {
			AppLog.warn("Can't get the resource", ex);
			return new CloudResourceStatus(false, null, ex.getMessage());
		}
	}

	public static CloudResourceListStatus listResources(String deviceId) {

		try {
			if (deviceId == null)
				throw new IllegalArgumentException("Invalid argument.");

			if (DeviceIds.isCloudId(deviceId)) {
				deviceId = DeviceIds.toRawId(deviceId);
			}

			final String address = "https://cloud.example/2/resource";

			final String reply = Http.get(address, null, Collections.singletonMap("X-Auth-Token", deviceId));
			if (reply == null) {
				throw new IOException("Unable to connect to the Example Cloud");
			}

			return GlobalContext.gson.fromJson(reply, CloudResourceListStatus.class);
		} catch (Exception e) {
			AppLog.warn("Can't get resource list", e);
			return new CloudResourceListStatus(false, null, e.getMessage());
		}
	}

	/**
	 * The resource is treated as an id when it has UUID form; otherwise it is split as a file
	 * path, so "dir/sub/pump.png" sends path "dir/sub/", name "pump" and extension "png". Because
	 * optimize is passed as null, the optimized parameter is never added.
	 */
	public static CloudResourceStatus getResource(String deviceId, String resource, boolean addData) {
		if (DeviceIds.isUuid(resource)) {
			return fetchResource(deviceId, resource, null, null, null, addData, null);
		} else {
			return fetchResource(deviceId, null, FilenameUtils.getPath(resource), FilenameUtils.getBaseName(resource), FilenameUtils.getExtension(resource), addData, null);
		}
	}
}
