/*
 * Click listener that finishes the captured PDF activity when its view is clicked, whichever view
 * that is.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class PdfActivityFinishClick implements View.OnClickListener {

	private final PdfActivity activity;

	private PdfActivityFinishClick(PdfActivity activity)
	{
		this.activity = activity;
	}

	public static View.OnClickListener create(PdfActivity activity)
	{
		return new PdfActivityFinishClick(activity);
	}

	@Override
	public final void onClick(View view)
	{
		activity.finish();
	}
}
