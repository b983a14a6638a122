/*
 * Click listener that passes a fixed index to the static selectTabFromDot.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class MainActivityIndexClick implements View.OnClickListener {

	/**
	 * Only the index is stored; no activity reference is held.
	 */
	private final int index;

	private MainActivityIndexClick(int index)
	{
		this.index = index;
	}

	public static View.OnClickListener create(int index)
	{
		return new MainActivityIndexClick(index);
	}

	@Override
	public final void onClick(View view)
	{
		MainActivity.selectTabFromDot(index);
	}
}
