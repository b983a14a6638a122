/*
 * Filters widget favorite UIDs. A UID is accepted only if the session finds a device for it and
 * that device is not hidden; each rejected UID is logged as a warning.
 * Favorites.getWidgetFavorites uses one shared instance, and the input must be a String.
 */
package eu.ixmero.app.android.managers;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.widgetinfo.FavoritesWidgetInfo;
import eu.ixmero.util.AppLog;

import org.apache.commons.collections4.Predicate;

final class WidgetFavoritePredicate implements Predicate
{

	private static final WidgetFavoritePredicate INSTANCE = new WidgetFavoritePredicate();

	private WidgetFavoritePredicate()
	{
	}

	public static Predicate getInstance()
	{
		return INSTANCE;
	}

	@Override
	public final boolean evaluate(Object object)
	{
		String uid = (String) object;
		final BaseDevice device = GlobalContext.sessionManager.findOutputByUid(uid);

		if (device != null && FavoritesWidgetInfo.isNotHidden(device.getDeviceInfo())) {
			return true;
		}

		AppLog.warn("Favorite " + uid + " from widget info not compatible");

		return false;
	}
}
