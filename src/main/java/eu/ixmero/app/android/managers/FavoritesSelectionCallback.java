/*
 * Replaces the favorites with the UIDs checked in the dialog, in dialog order, saves them and
 * rebuilds the layout.
 */
package eu.ixmero.app.android.managers;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

final class FavoritesSelectionCallback implements MaterialDialog.ListCallbackMultiChoice
{
	private final List items;

	FavoritesSelectionCallback(List items)
	{
		this.items = items;
	}

	@Override
	public final boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text)
	{
		Favorites.favorites.clear();

		for (Integer i : which) {
			Favorites.favorites.add((String) items.get(i));
		}

		Favorites.save();

		// reload pauses the layout, so it is resumed afterwards.
		Favorites.reload();
		Favorites.layout.onResume();

		return true;
	}
}
