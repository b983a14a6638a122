/*
 * Handles the defaults button of the favorites picker by saving an empty favorites set. The
 * following reload finds the set empty and refills it from the widget favorites, and then the
 * layout is resumed.
 */
package eu.ixmero.app.android.managers;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ResetFavoritesCallback implements MaterialDialog.SingleButtonCallback
{
	private static final ResetFavoritesCallback INSTANCE =
		new ResetFavoritesCallback();

	private ResetFavoritesCallback()
	{
	}

	public static MaterialDialog.SingleButtonCallback getInstance()
	{
		return INSTANCE;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction action)
	{
		Favorites.favorites.clear();

		Favorites.save();

		Favorites.reload();
		Favorites.layout.onResume();
	}
}
