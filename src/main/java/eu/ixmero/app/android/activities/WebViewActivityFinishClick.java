/*
 * Click listener that finishes the captured web view activity when its view is clicked, whichever
 * view that is.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class WebViewActivityFinishClick implements View.OnClickListener {

	private final WebViewActivity activity;

	private WebViewActivityFinishClick(WebViewActivity activity)
	{
		this.activity = activity;
	}

	public static View.OnClickListener create(WebViewActivity activity)
	{
		return new WebViewActivityFinishClick(activity);
	}

	@Override
	public final void onClick(View view)
	{
		activity.finish();
	}
}
