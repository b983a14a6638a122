package eu.ixmero.app.android.views;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.afollestad.materialdialogs.util.TypefaceHelper;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ColorHelper;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.views.widgets.TrendsChartWidget;

/**
 * MarkerView drawn when touch on Trends Chart occurs.
 */
public final class TrendsMarkerView extends MarkerView //
{

	/** Chart where this view appears. */
	private Chart chart;

	/** Text content of this view. */
	private TextView textView;

	/**
	 * Ctor.
	 * 
	 * @param chart where this view appears.
	 * 
	 * @param context Android context.
	 * 
	 * @param layoutResource layout resource ID.
	 */
	public TrendsMarkerView(Chart chart, Context context, int layoutResource)
	{
		// The marker is inflated from layout_trends_marker; text size, padding and typeface are
		// then set in code on its text view.
		super(context, R.layout.layout_trends_marker);
		this.chart = chart;
		this.textView = findViewById(R.id.trends_marker);
		this.textView.setTextSize(ThemeManager.getSmallSpacing());
		int padding = DisplayUtils.dimenToPixels(context, 5.0F, TypedValue.COMPLEX_UNIT_DIP);
        this.textView.setPadding(padding, padding, padding, padding);
		this.textView.setTypeface(TypefaceHelper.get(getContext(), "RobotoCondensed-Light.ttf"));
	}

	/**
	 * Rebuilds the label for each highlighted entry. The point's own color comes from Integer
	 * entry data; any other data falls back to the theme background.
	 */
	@Override
	public final void refreshContent(Entry entry, Highlight highlight)
	{
		// get color for the point
		int color = entry.getData() instanceof Integer //
			? (Integer) entry.getData() //
			: ThemeManager.getBackgroundColor();

		// pick most contrasting color for text
		int textColor = ColorHelper.pickContrastingColor( //
			ThemeManager.getBackgroundColor(), //
			color, null, null);

		// Alpha 192 of 255 keeps the label about three quarters opaque, so the chart stays faintly
		// visible beneath it.
		this.textView.setBackgroundColor( //
			ColorUtils.setAlphaComponent(ThemeManager.getBackgroundColor(), 192));

		this.textView.setText( //
			Html.fromHtml( //
				TrendsChartWidget.formatTimeLabel(getContext(), entry.getX()) //
					+ "<br><b>" //
					+ chart.getDefaultValueFormatter().getFormattedValue(entry.getY()) //
					+ "</b>"));

		this.textView.setTextColor(textColor);
		// Called last because the base marker measures and lays itself out here, so the text,
		// colors and padding must already be final.
		super.refreshContent(entry, highlight);
	}

	/**
	 * Negative half width centers the marker horizontally. Negative height minus 5 converted to
	 * pixels lifts it fully above the point with a small gap.
	 */
	@Override
	public final MPPointF getOffset()
	{
		// put marker above the actual point, centered
		return new MPPointF( //
			-getWidth() / 2.0F, -getHeight() - DisplayUtils.dimenToPixels(getContext(), 5.0F, TypedValue.COMPLEX_UNIT_DIP));
	}
}
