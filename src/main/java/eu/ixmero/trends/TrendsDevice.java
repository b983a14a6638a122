/*
 * Holds named trend data for one controller and tracks which trend configurations it has. With
 * demo trends from a ControllerRouter it serves those as a fixed cache and skips everything else.
 * Otherwise a count value drives a set of config devices, one per configured trend, and each maps
 * its key to an encoded object id; once every config device has a value, the connection is
 * reported known. handleSyncResponse replaces a trend's items from a server reply, while refresh
 * polls the count and config devices and sends a timed notification on every tenth call.
 */
package eu.ixmero.trends;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.advanced.ObjectIdDevice;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.functional.Consumer;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.info.deviceinfo.DeviceInfo;
import eu.ixmero.info.deviceinfo.IdDeviceInfo;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.IdEncoder;
import eu.ixmero.value.DecimalValue;
import eu.ixmero.value.EmptyValue;
import eu.ixmero.value.StringValue;
import eu.ixmero.value.ValueStatus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Level;

public final class TrendsDevice extends BaseDevice<Void> implements Iterable<BaseDevice<?>>
{
	/**
	 * In live mode the values are skip-list sets created on first sync, ordered by TrendItem date.
	 */
	public final Map<String, NavigableSet<TrendItem>> trendsByName;

	/**
	 * Maps a trend's config key to the base64 of six little-endian bytes: short 45 then int config
	 * index, e.g. index 3 gives 2D 00 03 00 00 00.
	 */
	public final Map<String, String> configBytesByKey = new HashMap<>();

	List<ObjectIdDevice> configDevices = new ArrayList<>();

	/**
	 * Counts live refreshes from 0 to 10, then wraps back to 0.
	 */
	private int refreshCounter = 0;

	/**
	 * Stays null in cache mode, where nothing reads it.
	 */
	private AnalogDeviceValue countDevice;

	public final boolean fromCache;

	/**
	 * Set only in cache mode, to the newest item date across all demo trends.
	 */
	public long latestDate;

	public TrendsDevice(final DeviceInfo info)
	{
		super(info);
		state = new EmptyValue();
		final TrendsDevice self = this;
		if (getController() instanceof ControllerRouter && ((ControllerRouter) getController()).getControllerInfo().getDemoTrends() != null)
		{
			final Map<String, NavigableSet<TrendItem>> trends = ((ControllerRouter) getController()).getControllerInfo().getDemoTrends();
			trendsByName = trends == null ? Collections.<String, NavigableSet<TrendItem>> emptyMap() : trends;
			fromCache = true;

			for (final NavigableSet<TrendItem> s : trendsByName.values())
				if (!s.isEmpty() && s.last().date > latestDate)
					latestDate = s.last().date;
			// Returning here leaves countDevice null and registers no count listener.
			return;
		}
		trendsByName = new ConcurrentHashMap<>();
		fromCache = false;

		AnalogDeviceInfo countInfo;
		countInfo = new AnalogDeviceInfo("Trends count");
		countInfo.setReadonly(true);
		countInfo.setInner(true);
		countInfo.setControllerId(info.getControllerId());
		countInfo.getReadBinding().setObjectType(44).setObjectId(1).setMemberId(3);
		countInfo.setUid(info.getUid() + "-Count");
		countDevice = new AnalogDeviceValue(countInfo);

		// When the count is known and differs from the number of config devices, rebuilds them
		// all; e.g. going from 2 to 3 disposes two and builds devices for objects 45/1 to 45/3.
		countDevice.addListener(true, ChangeEvent.CHANGE, () ->
		{
			final DecimalValue countValue = self.countDevice.getBoundValue();
			if (countValue.isKnown() && self.configDevices.size() != countValue.getValue().intValue())
			{
				AppLog.log(Level.INFO, "Number of configured trends changed, recreating config devices");
				// Same lock as refresh, so refresh does not walk configDevices while it is being
				// replaced.
				synchronized (self)
				{
					for (final ObjectIdDevice d : self.configDevices)
						d.dispose();
					self.configBytesByKey.clear();
					final int numberOfConfigs = countValue.getValue().intValue();
					final List<ObjectIdDevice> newConfigDevices = new ArrayList<>();
					for (int i = 1; i <= numberOfConfigs; i++)
					{
						final IdDeviceInfo confDeviceInfo = new IdDeviceInfo("Trend config " + i);
						confDeviceInfo.setReadonly(true);
						confDeviceInfo.setInner(true);
						confDeviceInfo.setControllerId(self.getController().getInfo().getUid());
						confDeviceInfo.objectTypeBinding.setObjectType(45).setObjectId(i).setMemberId(345);
						confDeviceInfo.objectIdBinding.setObjectType(45).setObjectId(i).setMemberId(346);
						confDeviceInfo.memberIdBinding.setObjectType(45).setObjectId(i).setMemberId(347);
						final ObjectIdDevice cd = new ObjectIdDevice(confDeviceInfo);

						final int configIndex = i;
						cd.addListener(false, ChangeEvent.ALWAYS, new Refreshable()
						{
							// Remembers the key this device last stored, so a new key first
							// removes the old entry.
							String configKey;

							@Override
							public final void refresh()
							{
								final StringValue configKeyValue = cd.getResult();
								// Unknown results and repeats of the same key change nothing.
								if (configKeyValue.isKnown() && !ObjectUtils.equals(configKey, configKeyValue.getValue()))
								{
									self.configBytesByKey.remove(configKey);
									configKey = configKeyValue.getValue();
									self.configBytesByKey.put(configKeyValue.getValue(), IdEncoder.encodeBase64(ByteBuffer.allocate(2 + 4).order(ByteOrder.LITTLE_ENDIAN)
											.putShort((short) 45).putInt(configIndex)));
									// Reported only when all config devices hold a non-null value,
									// and again on each later key change.
									if (IterableUtils.matchesAll(self.configDevices, ValuePresentPredicate.getInstance()))
									{
										AppLog.info("Trend configuration changed (last was " + configIndex + ")");
										reportConnection(ValueStatus.KNOWN);
									}
								}
							}
						});
						// Requests the value at once instead of waiting for the next poll.
						cd.refresh(false, false);
						newConfigDevices.add(cd);
					}
					self.configDevices = newConfigDevices;
				}
			}
		});
	}

	/**
	 * Handles the response of a trend sync request: replaces the stored items of the trend
	 * and reports whether its newest item changed.
	 */
	public static Void handleSyncResponse(final TrendsDevice device, final String trendName, final Consumer callback, final Long startMillis,
			final ActionResult response)
	{
		// Logs duration in whole seconds after the callback, e.g. 2500 ms shows as 2s.
		final Consumer<SyncResult> done = syncResult ->
		{
			callback.accept(syncResult);
			AppLog.info("Trend synced for " + trendName + " in " + (System.currentTimeMillis() - startMillis.longValue()) / 1000L + "s");
		};
		if (response.hasError())
		{
			AppLog.warn("Trends error response: " + response.error);
			done.accept(SyncResult.ERROR);
		}
		else
		{
			final JsonArray items = (JsonArray) response.response.value;
			// A null array empties the cached set but keeps its name in the map.
			if (items == null)
			{
				AppLog.warn("Trends for " + trendName + ": no data, removing cached");
				synchronized (device.trendsByName)
				{
					if (device.trendsByName.containsKey(trendName))
						device.trendsByName.get(trendName).clear();
				}
				done.accept(SyncResult.NOT_CHANGED);
			}
			else
			{
				// The check and put run under one lock so two replies for a new trend cannot each
				// create a set.
				synchronized (device.trendsByName)
				{
					if (!device.trendsByName.containsKey(trendName))
						device.trendsByName.put(trendName, new ConcurrentSkipListSet<>());
				}
				final SortedSet<TrendItem> set = device.trendsByName.get(trendName);
				// Captured before clearing, to compare the newest item before and after.
				final TrendItem previousLast = set.isEmpty() ? null : set.last();
				set.clear();
				for (final JsonElement element : items)
					set.add(GlobalContext.gson.fromJson(element.toString(), TrendItem.class));
				final TrendItem last = set.isEmpty() ? null : set.last();
				final SyncResult result;
				// Compares the newest items by full equality, so the same date with a new value
				// counts as CHANGED; empty before and after gives NOT_CHANGED.
				if (previousLast == null && last != null || !ObjectUtils.equals(previousLast, last))
					result = SyncResult.CHANGED;
				else
					result = SyncResult.NOT_CHANGED;
				AppLog.info("Trends for " + trendName + " processed: " + result + ", " + set.size() + " entries");
				done.accept(result);
			}
		}
		return null;
	}

	public enum SyncResult
	{
		CHANGED,
		NOT_CHANGED,
		ERROR
	}

	/**
	 * In live mode the status also goes to the count device; |= makes sure both calls run, and the
	 * result is true if either changed.
	 */
	@Override
	public final boolean reportConnectionRecursive(final ValueStatus state)
	{
		if (fromCache)
			return super.reportConnectionRecursive(state);
		boolean changed = super.reportConnectionRecursive(state);
		changed |= countDevice.reportConnectionRecursive(state);
		return changed;
	}

	@Override
	public final void refresh(final boolean force, final boolean cascading)
	{
		// In cache mode the device only needs to be marked known once; no polling happens.
		if (fromCache)
		{
			if (!getState().isKnown())
				reportConnectionRecursive(ValueStatus.KNOWN);
			return;
		}
		super.refresh(force, cascading);

		countDevice.refresh(force, cascading);
		synchronized (this)
		{
			// On calls 1 to 9 only config devices without a known result are refreshed; on the
			// 10th, listeners get SAME_STATE and every config device is refreshed.
			boolean timed = ++refreshCounter == 10;
			if (timed)
			{
				refreshCounter = 0;
				AppLog.log(Level.INFO, "Trends timed refresh");
				notifyListeners(ChangeEvent.SAME_STATE);
			}
			for (final ObjectIdDevice counterValue : configDevices)
			{
				if (!timed && counterValue.getResult().isKnown())
					continue;
				counterValue.refresh(force, cascading);
			}
		}
	}

	/**
	 * Exposes the count device as the only child; in cache mode there are none.
	 */
	@Override
	public final Iterator<BaseDevice<?>> iterator()
	{
		if (fromCache)
			return IteratorUtils.emptyIterator();
		return IteratorUtils.singletonIterator(countDevice);
	}

	@Override
	public final boolean isEnabled()
	{
		return fromCache || countDevice.isEnabled();
	}

	/**
	 * Logs an error with a stack trace and returns null.
	 */
	@Override
	public final String toStringValue(final Void value)
	{
		AppLog.error("DO NOT USE THIS METHOD", new Exception());
		return null;
	}
}
