/*
 * Shows three text input layouts while a compound button is checked and hides them otherwise; all
 * three always get the same visibility.
 */
package eu.ixmero.app.android.managers;

import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.textfield.TextInputLayout;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener
{
	private final TextInputLayout primaryLayout;
	private final TextInputLayout secondaryLayout;
	private final TextInputLayout alternateLayout;

	private VisibilityToggleListener( TextInputLayout primaryLayout,
	                                  TextInputLayout secondaryLayout,
	                                  TextInputLayout alternateLayout )
	{
		this.primaryLayout = primaryLayout;
		this.secondaryLayout = secondaryLayout;
		this.alternateLayout = alternateLayout;
	}

	public static CompoundButton.OnCheckedChangeListener create(TextInputLayout primaryLayout,
	                                                                        TextInputLayout secondaryLayout,
	                                                                        TextInputLayout alternateLayout)
	{
		return new VisibilityToggleListener(primaryLayout, secondaryLayout, alternateLayout);
	}

	/**
	 * Called only when the checked state changes, including through setChecked in code, so the
	 * starting visibility is not set by this listener.
	 */
	@Override
	public final void onCheckedChanged( CompoundButton compoundButton, boolean isChecked )
	{
		TextInputLayout primaryLayout = this.primaryLayout;
		TextInputLayout secondaryLayout = this.secondaryLayout;
		TextInputLayout alternateLayout = this.alternateLayout;

		// GONE rather than INVISIBLE, so hidden fields take no space; unchecking collapses all
		// three at once.
		primaryLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		secondaryLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		alternateLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
}
