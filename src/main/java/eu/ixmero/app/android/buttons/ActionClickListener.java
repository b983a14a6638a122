/*
 * Wraps a Refreshable as a click listener: each click runs refresh(), and any exception it throws
 * is logged at error level and shown as a generic problem toast on the stored context, so a
 * failing action never escapes onClick.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.generic.Refreshable;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

final class ActionClickListener implements View.OnClickListener {
	private final Refreshable action;
	private final Context context;

	private ActionClickListener(final Refreshable action, final Context context) {
		this.action = action;
		this.context = context;
	}

	@Override
	public final void onClick(final View view) {
		final Refreshable action = this.action;
		final Context ctx = this.context;
		try {
			action.refresh();
		} catch (final Exception ex) {
			AppLog.log(Level.ERROR, ex);
			ToastUtils.showToastFromContext(ctx, R.string.a_problem_has_occured);
		}
	}

	/**
	 * Only way to build one, since the constructor is private.
	 */
	public static View.OnClickListener createListener(final Refreshable action, final Context context) {
		return new ActionClickListener(action, context);
	}
}
