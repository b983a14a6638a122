/*
 * Downloads one resource by id for ResourceCache.syncResources. Each task runs on the sync pool,
 * fetches the resource with the cache's current token, and appends a successful result to a list
 * shared by all tasks of that call.
 */
package eu.ixmero.resourcemanagment;

import eu.ixmero.cloudaccess.api2.CloudResource;
import eu.ixmero.cloudaccess.api2.CloudResourceStatus;
import eu.ixmero.cloudaccess.api2.Resources;
import eu.ixmero.util.AppLog;

import java.util.List;

final class SyncTask implements Runnable {
	
	private final ResourceCache cache;
	private final String id;
	private final List downloads;
	
	private SyncTask(final ResourceCache cache, 
			final String id, final List downloads) {
		this.cache = cache;
		this.id = id;
		this.downloads = downloads;
		
	}
	
	public static Runnable create(final ResourceCache cache, 
			final String id, final List downloads) {
		return new SyncTask(cache, id, downloads);
	}

	@Override
	public final void run() {
		final CloudResourceStatus response = 
				Resources.getResource(cache.token, id, true);
		if (response != null && response.isSuccess()) {
			final CloudResource res = response.resource;
			// The shared list is an ArrayList filled by several pool threads, so each add locks on
			// the list itself.
			synchronized(downloads) {
				downloads.add(res);
			}
		} else {
			AppLog.warn("Couldn't download resource with id " + id);
		}
	}

}
