/*
 * An AppCompat image view that sizes itself to the largest box matching its drawable's aspect
 * ratio that fits the measure spec. That box is then shrunk further to the maxWidth and maxHeight
 * set through its overridden setters. Each measure pass records the resulting size and scale, and
 * the getters report them. Without a drawable, the superclass measure is used unchanged.
 */
package eu.ixmero.app.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that keeps the aspect ratio of its drawable within the given maximum size.
 */
public class ResizableImageView extends AppCompatImageView implements MaxHeightProvider
{

	public ResizableImageView(final Context context)
	{
		super(context);
	}


	public ResizableImageView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * MAX_VALUE means no cap. These fields, not the superclass limits, are what onMeasure reads.
	 */
	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;
	/**
	 * Set only when a drawable is present. Until the first such measure, scale is 1 and width and
	 * height are 0.
	 */
	private float scale = 1.0f;
	private int width;
	private int height;

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final Drawable d = getDrawable();

		if (d != null) {
			// ceil not round - avoid thin vertical gaps along the left/right edges
			final float widthToHeightRatio = (float) d.getIntrinsicHeight() / d.getIntrinsicWidth();

			// Only the sizes in the specs are read, not their modes.
			final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			
			int resultW = 0;
			int resultH = 0;
			
			final float heightToWidthRatio= (float) measuredHeight / (float) measuredWidth;
			
			// Example: a 200x100 drawable gives 0.5, and a 400x400 spec gives 1.0. Since 0.5 is
			// not greater, width limits: resultH is ceil(400*0.5), which is 200, and resultW is
			// 400. A height of 0 always takes the width branch.
			if (measuredHeight != 0 && widthToHeightRatio > heightToWidthRatio) {
				// height  MAX
				resultW = (int) Math.ceil((float) measuredHeight / widthToHeightRatio);
				resultH = measuredHeight;
			} else {
				// Width MAX
				resultH = (int) Math.ceil((float)measuredWidth * widthToHeightRatio);
				resultW = measuredWidth;
			}
			
			if (maxHeight > 0 && resultH > maxHeight)
			{
				// The compound assignment truncates to int. With maxWidth 300 in the example, the
				// later width step scales 200 by 300/400, giving a height of 150.
				resultW *= (double) maxHeight / (double)resultH;
				resultH = maxHeight;
			}
			
			if (maxWidth > 0 && resultW > maxWidth)
			{
				resultH *= (double) maxWidth / (double)resultW;
				resultW = maxWidth;
			}

			// Scale is display width over intrinsic width, so the example gives 300/200, which is
			// 1.5.
			scale = (float) resultW / d.getIntrinsicWidth();
			
			setMeasuredDimension(resultW, resultH);
			
			width = resultW;
			height = resultH;
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public float getScale() {
		return scale;
	}

	public int getImageWidth() {
		return width;
	}

	public int getImageHeight() {
		return height;
	}

	public int getImageWidthResolution() {
		int result = 0;
		if (getDrawable() != null) {
			result = getDrawable().getIntrinsicWidth();
		}
		
		return result;
	}
	
	public int getMinWidthAnyApi()
	{
		return 0;
	}

	public int getMaxWidthAnyApi()
	{
		return maxWidth;
	}

	@Override
	public void setMaxWidth(int maxWidth)
	{
		// The value is stored locally because onMeasure reads this field, and requestLayout makes
		// the new cap take effect on the next pass.
		this.maxWidth = maxWidth;
		super.setMaxWidth(maxWidth);
		requestLayout();
	}

	public int getMinHeightAnyApi()
	{
		return 0;
	}

	@Override
	public int getMaxHeightAnyApi()
	{
		return maxHeight;
	}

	@Override
	public void setMaxHeight(int maxHeight)
	{
		this.maxHeight = maxHeight;
		super.setMaxHeight(maxHeight);
		requestLayout();
	}
}
