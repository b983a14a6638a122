/*
 * Keeps a per-token disk cache of cloud resources. Each resource's bytes live in a file named by
 * its id under resources/<token>, and a serialized ResourceList holding the metadata sits beside
 * them in "<token>-resources.list". getInstance hands out one cache per base directory and token,
 * and constructing it loads or creates that list. addResource, removeResource, updateResources and
 * flush change the in-memory list and the data files, then call commit to persist the list.
 * syncResources compares a server listing with the local list and downloads the differing entries
 * in parallel through SyncTask, while syncLock keeps whole sync calls apart.
 */
package eu.ixmero.resourcemanagment;

import eu.ixmero.cloudaccess.api2.CloudResource;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Serializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;

public final class ResourceCache {

	/**
	 * Only writeData fills dataCache, and only when this flag is true; otherwise the map stays
	 * empty and getData reads every request from disk.
	 */
	private static final boolean cacheData = GlobalContext.isNativeApp();

	/**
	 * Keyed by the absolute path of <base>/resources/<token>, created lazily and guarded by the
	 * class lock in getInstance.
	 */
	private static Map<String, ResourceCache> instances;

	/**
	 * A separate monitor for syncResources, so downloads can run without holding the instance lock
	 * that the mutators need.
	 */
	private final Object syncLock = new Object();
	
	/**
	 * Set from the list size at the end of updateResources and reset to null by flush.
	 */
	volatile Integer resourceCount = null;

	private volatile File resourceDir;
	private volatile File listFile;
	private volatile ResourceList resourceList = new ResourceList();
	private volatile Map<String, byte[]> dataCache = new ConcurrentHashMap<String, byte[]>();

	private final transient Set<Object> stateListeners = new CopyOnWriteArraySet<Object>();
	private final transient Set<Object> changeListeners = new CopyOnWriteArraySet<Object>();

	/**
	 * Integer codes stored in state: IDLE at first, READY after a list load, UPDATING while
	 * updateResources runs.
	 */
	public static final class State {

		protected State() {
		}

		public static final int IDLE = 1;
		public static final int READY = 2;
		public static final int UPDATING = 3;
		public static final int SYNCED = 4;
		public static final int STALE = 5;
	}

	private int state = State.IDLE;

	private ExecutorService writeExecutor = Executors.newFixedThreadPool(1,
			PlainThreadFactory.get());
	/**
	 * At most four SyncTask downloads run at once.
	 */
	private ExecutorService syncExecutor = Executors.newFixedThreadPool(4,
			SimpleThreadFactory.get());

	private File baseDir;

	String token;

	/**
	 * Any non-directory at the resources path is deleted so mkdir can create the directory;
	 * setToken then prepares the token subdirectory and loads its list.
	 */
	private ResourceCache(final File dir, final String token) {
		if (!dir.isDirectory()) {
			dir.delete();
		}
		if (!dir.exists()) {
			dir.mkdir();
		}
		this.baseDir = dir;
		setToken(token);
	}

	/**
	 * Returns null for a null or empty token, and a null base means the working directory. For
	 * base "/data" and token "abc" the key is "/data/resources/abc", so repeated calls with that
	 * pair return the same instance.
	 */
	public static synchronized ResourceCache getInstance(File baseDir,
			final String token) {
		// Token can't be empty or null
		if (token == null || token.isEmpty()) {
			return null;
		}
		if (baseDir == null) {
			baseDir = new File(".");
		}

		baseDir = new File(baseDir, "resources");

		if (instances == null) {
			instances = new HashMap<String, ResourceCache>();
		}

		ResourceCache inst = instances.get(new File(baseDir, token)
				.getAbsolutePath());
		if (inst == null) {
			if (!baseDir.exists()) {
				baseDir.mkdir();
			}
			inst = new ResourceCache(baseDir, token);
			instances.put(new File(baseDir, token).getAbsolutePath(), inst);
		}
		return inst;
	}

	/**
	 * Within this class it is called only from the constructor, which gets a non-empty token from
	 * getInstance. loadResourceList already notifies listeners, so the non-null path notifies
	 * twice.
	 */
	private synchronized void setToken(final String newToken) {
		if (newToken == null) {
			this.token = newToken;
			resourceDir = new File(".");
			dataCache.clear();
			resourceList.clear();
			state = State.IDLE;
		} else {
			this.token = newToken;
			resourceDir = new File(baseDir, token);
			if (!resourceDir.isDirectory()) {
				resourceDir.delete();
			}
			if (!resourceDir.exists()) {
				resourceDir.mkdir();
			}
			loadResourceList();
		}
		notifyStateListeners();
	}

	/**
	 * Each resource still holding bytes is written to its data file and then detached, so only
	 * metadata is serialized into the list file. A directory sitting at the list path is removed
	 * first so the file can be written.
	 */
	public synchronized final void commit() {
		if (resourceList == null) {
			resourceList = new ResourceList();
		}
		if (listFile != null && listFile.exists() && listFile.isDirectory()) {
			listFile.delete();
		}
		for (CloudResource res : resourceList) {
			if (res.getData() != null) {
				writeData(res.id, res.getData());
				res.clearData();
			}
		}
		if (listFile != null) {
			Serializer.writeObjectToFile(listFile.getAbsolutePath(),
					resourceList);
		}
	}

	/**
	 * A missing list file yields an empty list that is committed at once. A list that cannot be
	 * read, or has a version other than 2, is replaced by an empty committed list. Entries whose
	 * data file is gone are then dropped before the state becomes READY.
	 */
	private synchronized void loadResourceList() {
		if (token == null) {
			return;
		}
		listFile = new File(resourceDir, token + "-" + "resources.list");

		if (listFile != null && listFile.exists() && listFile.isDirectory()) {
			listFile.delete();
		}

		// Create new list file
		if (!listFile.exists()) {
			try {
				listFile.createNewFile();
				resourceList = new ResourceList();
				commit();
				return;
			} catch (IOException e) {
				AppLog.error("Can't create new resource list file", e);
				// Execution continues to the read below; if that yields null, the list is replaced
				// by an empty one.
				state = State.IDLE;
			}
		}
		final ResourceList tempList = Serializer.readObjectFromFile(
				listFile.getAbsolutePath(), resourceList.getClass());

		resourceList = tempList;
		if (resourceList == null) {
			resourceList = new ResourceList();
			commit();
		}
		// Lists in any other format are discarded, not converted; data files of the old entries
		// stay on disk without list entries.
		if (resourceList.version != 2) {
			AppLog.info("ResourceCache is going to upgrade. Flushing.");
			resourceList = new ResourceList();
			commit();
		}
		removeMissingResources();
		state = State.READY;
		notifyStateListeners();
	}

	/**
	 * Builds a new list of only the entries whose data file resolves inside resourceDir and
	 * exists. The list is replaced and committed only when at least one entry was dropped.
	 */
	private synchronized void removeMissingResources() {
		boolean changed = false;
		final ResourceList tempList = new ResourceList();
		for (CloudResource resource : resourceList) {
			final File res = resourceFile(resource.id);
			if (res == null || !res.exists()) {
				AppLog.info("Resource data not found. Deleting resource "
						+ resource.id + " from list");
				dataCache.remove(resource);
				changed = true;
			} else {
				tempList.add(resource);
			}
		}
		if (changed) {
			resourceList = tempList;
			commit();
		}
	}

	/**
	 * ResourceMatcher compares each entry's toString() with the given string, so this differs from
	 * findResource, which compares ids. Returns the first match or null.
	 */
	public final CloudResource getResource(final String resourceId) {
		if (token == null) {
			AppLog.log(Level.ERROR, "ResourceCache token is null");
			return null;
		}

		if (resourceId == null) {
			return null;
		}

		if (resourceList == null) {
			AppLog.log(Level.ERROR, "ResourceList is null");
			return null;
		}

		CloudResource resource = org.apache.commons.collections4.CollectionUtils.find(resourceList,
				ResourceMatcher.matching(resourceId));

		return resource;
	}

	/**
	 * Linear scan for the first entry whose id equals resourceId, returning null when there is
	 * none.
	 */
	private CloudResource findResource(final String resourceId) {
		if (token == null) {
			AppLog.log(Level.ERROR, "ResourceCache token is null");
			return null;
		}

		if (resourceList == null) {
			AppLog.log(Level.ERROR, "ResourceList is null");
			return null;
		}

		CloudResource returnRes = null;

		for (CloudResource resource : resourceList) {
			if (resource.id.equals(resourceId)) {
				returnRes = resource;
				break;
			}
		}

		return returnRes;

	}

	/**
	 * Any entry with the same id is removed first, which deletes its file and commits. The bytes
	 * are detached and written, and the resource is listed only if the write succeeded. The list
	 * file reflects it only after a later commit.
	 */
	public synchronized final boolean addResource(
			final CloudResource resource, final boolean commit) {
		if (token == null) {
			AppLog.log(Level.ERROR, "ResourceCache token is null");
			return false;
		}
		if (resource == null) {
			AppLog.log(Level.ERROR, "CloudResource is null");
			return false;
		}
		if (resource.id == null || resource.getData() == null
				|| resource.name == null || resource.path == null
				|| resource.type == null || resource.modified == null
				|| resource.name.isEmpty() || resource.id.isEmpty()) {
			AppLog.log(Level.ERROR, "CloudResource is incomplete");
			return false;
		}

		removeResource(resource.id);

		final byte[] data = resource.getData();
		resource.clearData();
		if (writeData(resource.id, data)) {
			resourceList.add(resource);
			return true;
		}
		return false;

	}

	/**
	 * Returns true only when an entry existed. The entry leaves the list, the memory cache and the
	 * disk before the list is committed.
	 */
	private synchronized boolean removeResource(final String resourceId) {
		if (token == null) {
			AppLog.log(Level.ERROR, "ResourceCache token is null");
			return false;
		}
		if (resourceId == null) {
			AppLog.log(Level.ERROR, "Resource ID is null");
			return false;
		}
		final CloudResource res = findResource(resourceId);
		if (res != null) {
			resourceList.remove(res);
			dataCache.remove(resourceId);
			deleteData(resourceId);
			commit();
			return true;
		}
		return false;
	}

	/**
	 * A directory at the target path is deleted so the stream can open. Any exception, including a
	 * failed open, returns false without logging.
	 */
	private synchronized boolean writeData(final String resourceId,
			final byte[] data) {

		if (token == null) {
			return false;
		}

		if (resourceId == null || data == null || resourceId.isEmpty()) {
			return false;
		}

		final File dir = resourceFile(resourceId);
		if (dir == null) {
			return false;
		}

		try {
			if (dir.isDirectory()) {
				dir.delete();
			}

			final FileOutputStream fos = new FileOutputStream(dir);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			return false;
		}
		if (cacheData) {
			dataCache.put(resourceId, data);
		}
		return true;
	}

	/**
	 * Checks the memory cache first, then reads the whole file. A missing or unreadable file logs
	 * a warning and gives null.
	 */
	public final byte[] getData(final String resourceId, final boolean forceUpdate) {

		if (token == null) {
			return null;
		}
		if (resourceId == null || resourceId.isEmpty()) {
			return null;
		}

		final byte[] data = dataCache.get(resourceId);
		if (data != null) {
			return data;
		}
		final File res = resourceFile(resourceId);
		if (res == null) {
			return null;
		}
		try {
			return FileUtils.readFileToByteArray(res);
		} catch (IOException e) {
			AppLog.warn("Resource " + resourceId + " not in cache");
		}
		return null;
	}

	public final String getResourcePath(final String resourceId) {
		final File file = resourceFile(resourceId);
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * The canonical path must lie strictly inside resourceDir. With resourceDir /r/abc, id "img1"
	 * gives /r/abc/img1 and is accepted, while "../x" resolves to /r/x and gets null. An empty id
	 * resolves to /r/abc itself, which also fails the check.
	 */
	private File resourceFile(final String resourceId) {
		final File dir = resourceDir;
		final File file = new File(dir, resourceId);
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as /r/abc2 from passing as inside
			// /r/abc.
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			AppLog.warn("Can't resolve resource path for " + resourceId, e);
			return null;
		}
		AppLog.warn("Resource path outside resource directory: " + resourceId);
		return null;
	}

	/**
	 * A failed delete is ignored.
	 */
	private synchronized void deleteData(final String resourceId) {
		if (token == null) {
			return;
		}
		final File dir = resourceFile(resourceId);
		if (dir != null && dir.exists()) {
			dir.delete();
		}
	}

	/**
	 * An entry counts as unchanged when a local one with the same id has equal modified and
	 * toString() values; every other id is downloaded on the sync pool. Exceptions from the
	 * futures are logged and skipped. The cache itself is not modified here.
	 */
	public final List<CloudResource> syncResources(final List<CloudResource> aList) {
		if (token == null || aList == null) {
			return null;
		}
		final long time = System.currentTimeMillis();
		final List<CloudResource> sameResources = new ArrayList<CloudResource>();
		final List<CloudResource> downloads = new ArrayList<CloudResource>();
		final List<String> restDownloads = new ArrayList<String>();

		synchronized (syncLock) {
			synchronized (this) {
				for (CloudResource res : aList) {
					final CloudResource localRes = findResource(res.id);
					if (localRes == null
							|| !localRes.modified.equals(res.modified)
							|| !localRes.toString().equals(res.toString())) {
						restDownloads.add(res.id);
					} else {
						sameResources.add(localRes);
					}
				}
			}

			final List<Future<?>> syncTasks = new ArrayList<Future<?>>();
			for (String id : restDownloads) {
				Runnable syncTask = SyncTask.create(this, id, downloads);
				syncTasks.add(syncExecutor.submit(syncTask));
			}
			for (Future<?> fut : syncTasks) {
				try {
					fut.get();
				} catch (Exception e) {
					AppLog.warn("Resource sync exception", e);
				}
			}

			synchronized (this) {
				// Returns null when nothing differs. For example, with 3 local entries and a
				// listing of 3 where one changed: if that download succeeds, 2 local entries plus
				// 1 downloaded are returned; if it fails, 3 ≠ 2, so the 2 unchanged entries are
				// still returned.
				if (resourceList.size() == sameResources.size()
						&& downloads.isEmpty()) {
					return null;
				}
			}
		}

		AppLog.info("Differential list in "
				+ (System.currentTimeMillis() - time) + "ms");

		sameResources.addAll(downloads);

		return sameResources;
	}

	/**
	 * Cached entries whose id is absent from aList are removed. Incoming entries with data replace
	 * the cached copy through addResource, while those without data have their metadata copied
	 * onto the existing cached object. The final commit persists the files and the list.
	 */
	public synchronized final void updateResources(final List<CloudResource> aList) {

		if (token == null || aList == null) {
			return;
		}

		state = State.UPDATING;
		notifyStateListeners();

		boolean hasNew = false;
		final List<CloudResource> removedResources = new ArrayList<CloudResource>();
		for (CloudResource cached : resourceList) {
			boolean found = false;
			for (CloudResource newRes : aList) {
				if (newRes == null) {
					AppLog.warn("Null resource");
					continue;
				}
				if (cached.id.equals(newRes.id)) {
					found = true;
					break;
				}
			}
			if (!found) {
				removedResources.add(cached);
			}
		}
		if (!removedResources.isEmpty()) {
			hasNew = true;
		}
		for (CloudResource res : removedResources) {
			if (token == null) {
				AppLog.error("ResourceCache token is null");
				continue; // Just in case
			}
			if (res != null) {
				removeResource(res.id);
			}
		}

		for (CloudResource res : aList) {
			if (res == null) {
				AppLog.warn("Null resource");
				continue;
			}
			if (res.getData() != null) {
				removeResource(res.id);
				addResource(res, false);
			} else {
				final CloudResource oldRes = findResource(res.id);
				oldRes.path = res.path;
				oldRes.name = res.name;
				oldRes.extension = res.extension;
				oldRes.created = res.created;
				oldRes.modified = res.modified;
				oldRes.type = res.type;
			}

			hasNew = true;
		}
		commit();
		resourceCount = resourceList.size();
		// For example, if aList has 5 entries but one fails addResource's checks, the list holds 4
		// and the state becomes IDLE.
		if (aList.size() == resourceList.size()) {
			state = State.READY;
		} else {
			state = State.IDLE;
		}
		notifyStateListeners();
		if (hasNew) {
			notifyChangeListeners();
		}
	}

	/**
	 * Iterates a snapshot because deleteData runs per entry before the list is replaced by an
	 * empty one and persisted.
	 */
	public synchronized final void flush() {
		if (token == null) {
			return;
		}
		List<CloudResource> backupList = new ArrayList<CloudResource>(
				resourceList);
		backupList = Collections.unmodifiableList(backupList);
		for (CloudResource res : backupList) {
			if (res != null) {
				deleteData(res.id);
			}
		}
		resourceList = new ResourceList();
		resourceCount = null;
		commit();
		notifyStateListeners();
	}

	private void notifyStateListeners() {
		// Registered listeners are iterated but not called
		for (Object l : stateListeners) {
		}
	}

	private void notifyChangeListeners() {
		// Registered listeners are iterated but not called
		for (Object l : changeListeners) {
		}
	}

}
