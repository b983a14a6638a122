package eu.ixmero.app.android.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;

import java.util.List;

/**
 * Array adapter for trimmed and properly formatted <code>Spinner</code> view.
 */
public final class StringSpinnerAdapter extends ArrayAdapter<String> //
{
	/** List of items to put inside the spinner. */
	private List<String> items = null;

	/** Android context. */
	private Context context;

	/**
	 * Ctor.
	 * 
	 * @param context Android context.
	 * @param textViewResourceId view resource.
	 * @param list string list of items.
	 */
	public StringSpinnerAdapter(Context context, int textViewResourceId, List<String> list)
	{
		super(context, R.layout.spinner_item, list);
		this.items = list;
		this.context = context;
	}

	@Override
	public final View getDropDownView( //
		int position, View cnvtView, ViewGroup prnt)
	{
		// Both methods inflate a fresh row on every call; the recycled view passed in is not used.
		return getCustomView(position, prnt, true);
	}

	@Override
	public final View getView( //
		int pos, View cnvtView, ViewGroup prnt)
	{
		return getCustomView(pos, prnt, false);
	}

	/**
	 * Customized view spawning.
	 * 
	 * @param position position inside items.
	 * @param parent parent container.
	 * @param isDropdown whether view is supposed as dropdown.
	 * 
	 * @return Android view.
	 */
	private View getCustomView( //
		int position, ViewGroup parent, boolean isDropdown //
	)
	{
		LayoutInflater inflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot false the parent's layout params apply, while adding the row is left
		// to the spinner.
		View row = //
			inflater.inflate(R.layout.spinner_item, parent, false);

		TextView label = (TextView) row.findViewById(R.id.spinner_item);

		label.setText( //
			org.apache.commons.lang3.StringUtils.abbreviate(items.get(position), 0, 25));

		// Theme color and text size are applied on every call because each row is newly inflated.
		ThemeManager.applyTextColor(label);
		label.setTextSize(ThemeManager.getMediumSpacing());

		if (isDropdown)
		{
			// Only dropdown rows get the extra top and bottom padding; horizontal padding stays as
			// inflated.
			label.setPadding( //
				label.getPaddingLeft(), //
				DisplayUtils.dimenToPixels(context, 10.0F, TypedValue.COMPLEX_UNIT_DIP), //
				label.getPaddingRight(), //
				DisplayUtils.dimenToPixels(context, 10.0F, TypedValue.COMPLEX_UNIT_DIP));
		}

		return row;
	}
}
