/*
 * Opens the favorites picker. It lists every selectable device label from the session's group
 * tree, pre-checks those already in the favorites set and hands the choice to
 * FavoritesSelectionCallback. A defaults button that resets to the widget favorites is offered
 * only when the widget defines any.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.context.GlobalContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FavoritesEditClickListener implements View.OnClickListener
{
	private static final FavoritesEditClickListener INSTANCE =
		new FavoritesEditClickListener();

	private FavoritesEditClickListener()
	{
	}

	public static View.OnClickListener getInstance()
	{
		return INSTANCE;
	}



	@Override
	public final void onClick(View v )
	{
		final Context context = v.getContext();

		final Map<String, String> options = Favorites.collectFavoriteOptions(
			"",
			GlobalContext.sessionManager);
		// names and the uids list below come from the same LinkedHashMap, so dialog index i maps
		// to uids.get(i).
		final String[] names = options.keySet().toArray(new String[0]);

		if (names.length == 0) {
			ToastUtils.showToastFromContext(Favorites.layout.getContext(), R.string.no_available_items);
			return;
		}

		final List<String> uids = new ArrayList<String>(options.values());
		final List<Integer> index = new ArrayList<Integer>();

		for (int i = 0; i < uids.size(); i++) {
			// Relies on Favorites.favorites being non-null, which reload guarantees.
			if (Favorites.favorites.contains(uids.get(i))) {
				index.add(i);
			}
		}

		// Not cancelable, so the dialog is left only through its buttons; the neutral cancel
		// button changes nothing.
		MaterialDialog.Builder builder = new AnalogDialog.AnalogDialogBuilder( context )
			.title(R.string.select_favorites)
			.items(names)
			.itemsCallbackMultiChoice(index.toArray(new Integer[0]), new FavoritesSelectionCallback(uids))
			.positiveText(R.string.ok)
			.neutralText( R.string.cancel)
			.cancelable(false);
		if (Favorites.getWidgetFavorites().size() > 0) {
			builder
				.negativeText(R.string.defaults)
				.onNegative(ResetFavoritesCallback.getInstance());
		}

		builder.show();
	}
}
