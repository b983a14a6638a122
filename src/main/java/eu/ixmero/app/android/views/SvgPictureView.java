package eu.ixmero.app.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;

import com.caverock.androidsvg.SVGImageView;

import org.apache.commons.lang3.ObjectUtils;

/**
 * SVG image view based on external library <code>SVGImageView</code>.
 */
public final class SvgPictureView extends SVGImageView //
	implements MaxHeightProvider //
{
	/** Bitmap wrapping canvas. */
	private Canvas canvas;

	/** Bitmap used for drawing. */
	private BitmapDrawable bitmapDrawable;

	/** Color filter for this view like in <code>ImageView</code>. */
	private ColorFilter colorFilter;

	/** Maximum width property. */
	private int maxWidth;

	/** Maximum height property. */
	private int maxHeight;

	/**
	 * Ctor.
	 *
	 * @param context Android context.
	 */
	public SvgPictureView(Context context)
	{
		super(context);
		// Integer.MAX_VALUE leaves the caps in onMeasure inactive until a setter supplies a real
		// limit.
		this.maxWidth = Integer.MAX_VALUE;
		this.maxHeight = Integer.MAX_VALUE;
		// One canvas is reused for every rasterization; a bitmap is attached to it only while the
		// picture is drawn.
		this.canvas = new Canvas();

		addOnAttachStateChangeListener( //
			new View.OnAttachStateChangeListener()
			{
				@Override
				public final void onViewAttachedToWindow(View v)
				{
					// A detached view has released its bitmap; requesting layout makes onLayout
					// rasterize the picture again.
					requestLayout();
				}

				@Override
				public final void onViewDetachedFromWindow(View v)
				{
					// release large bitmap memory when not being used
					recycleBitmap("view detached");
				}
			});
	}

	@Override
	public final void setColorFilter(ColorFilter colorFilter)
	{
		// Stored so the filter is reapplied to each new bitmap drawable created in onLayout.
		this.colorFilter = colorFilter;

		if (bitmapDrawable != null)
		{
			bitmapDrawable.setColorFilter(colorFilter);
			invalidate();
		}
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		if (bitmapDrawable != null)
		{
			bitmapDrawable.draw(canvas);
		}
	}

	/**
	 * Rasterizes the picture into a bitmap of the laid-out size. onDraw only paints that bitmap,
	 * so nothing shows until a layout with positive width and height has run.
	 */
	@Override
	protected final void onLayout( //
		boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		Picture picture = getPicture();

		if (picture != null)
		{
			final int width = right - left;
			final int height = bottom - top;

			if (width > 0 && height > 0)
			{
				Bitmap bitmap = null;

				if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null)
				{
					// verify if there is something bitmaped previously
					if ( //
						bitmapDrawable.getBitmap().getWidth() == width //
							&& bitmapDrawable.getBitmap().getHeight() == height)
					{
						// reuse existing bitmap
						bitmap = bitmapDrawable.getBitmap();
						// A reused bitmap is cleared first, since drawPicture paints over whatever
						// the previous rasterization left.
						bitmap.eraseColor(Color.TRANSPARENT); //
					}
					else
					{
						// release and allocate for new dimensions
						recycleBitmap("view resized to " + width + "x" + height);
					}
				}

				if (bitmap == null)
				{
					// create bitmap and draw picture to it
					bitmap = Bitmap.createBitmap( //
						width, height, Bitmap.Config.ARGB_8888);
				}

				canvas.setBitmap(bitmap);

				canvas.drawPicture( //
					picture, new Rect( //
						0, 0, width, height));

				// Detaches the bitmap from the shared canvas, so it can be recycled later without
				// the canvas still holding it.
				canvas.setBitmap(null);

				// create bitmap drawable
				bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
				bitmapDrawable.setColorFilter(colorFilter);

				// scale picture center inside
				float ratioX = (float) width / (float) picture.getWidth();
				float ratioY = (float) height / (float) picture.getHeight();

				// Center-inside picks the smaller scale. Example: a 200x100 view and a 100x100
				// picture give a view ratio of 2, above 1, so ratioY of 1.0 is used. That yields a
				// 100x100 image with bounds 50,0,150,100.
				float centerInScaleFactor = //
					(float) width / (float) height <= (float) //
						picture.getWidth() / (float) picture.getHeight() //
							? ratioX
							: ratioY;

				int dstX = Math.round(picture.getWidth() * centerInScaleFactor);
				int dstY = Math.round(picture.getHeight() * centerInScaleFactor);

				// scaling done by bitmap drawable bounds
				bitmapDrawable.setBounds( //
					new Rect( //
						(width - dstX) / 2 + 0, // left
						(height - dstY) / 2 + 0, // top
						width - (width - dstX) / 2, // right
						height - (height - dstY) / 2)); // bottom
			}
		}
	}

	@Override
	public final void setMaxWidth(int maxWidth)
	{
		this.maxWidth = maxWidth;
		super.setMaxWidth(maxWidth);
		requestLayout();
	}

	public final int getMaxWidthAnyApi()
	{
		return maxWidth;
	}

	@Override
	public final void setMaxHeight(int maxHeight)
	{
		this.maxHeight = maxHeight;
		super.setMaxHeight(maxHeight);
		requestLayout();
	}

	@Override
	public final int getMaxHeightAnyApi()
	{
		return maxHeight;
	}

	/**
	 * Keeps the drawable's aspect ratio, then applies the height cap and the width cap in that
	 * order. Padding is added afterwards, so the caps bound only the content. Example: a 100x50
	 * drawable in 300x300 gives 300x150; maxHeight 100 turns that into 200x100.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable drawable = getDrawable();

		if (drawable != null)
		{
			// measure keeping aspect ratio
			float ratio =
				(float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();

			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);

			// A zero height size means no height limit, so the width drives the size.
			if ( //
			heightSize != 0 //
				&& ratio > (float) heightSize / (float) widthSize) //
			{
				// constrain with ratio to height
				widthSize = (int) Math.ceil((float) heightSize / ratio);
			}
			else
			{
				// constrain with ratio to width
				heightSize = (int) Math.ceil((float) widthSize * ratio);
			}

			if (maxHeight > 0 && heightSize > maxHeight)
			{
				// keep as much ratio as possible
				widthSize = (int) (widthSize * ((double) maxHeight / heightSize));
				heightSize = maxHeight;
			}

			if (maxWidth > 0 && widthSize > maxWidth)
			{
				// keep as much ratio as possible
				heightSize = (int) (heightSize * ((double) maxWidth / widthSize));
				widthSize = maxWidth;
			}

			setMeasuredDimension( //
				widthSize + getPaddingLeft() + getPaddingRight(),
				heightSize + getPaddingTop() + getPaddingBottom());
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Get image view contents.
	 *
	 * @return picture drawn.
	 */
	public final Picture getPicture()
	{
		final Drawable drawable = getDrawable();

		return drawable instanceof PictureDrawable //
			? ((PictureDrawable) drawable).getPicture()
			: null;
	}

	@Override
	public final void setImageDrawable(Drawable drawable)
	{
		// invalidate only if actually different
		if (!ObjectUtils.equals(drawable, getDrawable()))
		{
			super.setImageDrawable(drawable);
			requestLayout();
		}
	}

	/**
	 * Release bitmap previously being used.
	 * 
	 * @param reason reason for recycling.
	 */
	private void recycleBitmap(String reason)
	{
		if ( //
			bitmapDrawable != null //
				&& bitmapDrawable.getBitmap() != null)
		{
			new StringBuilder().append("Recycling bitmap ").append( //
				bitmapDrawable.getBitmap().getWidth()).append("x").append( //
					bitmapDrawable.getBitmap().getHeight()).append(" (").append(reason).append(")");
			// A recycled bitmap cannot be drawn, so the drawable is dropped. onDraw then paints
			// nothing until the next layout.
			bitmapDrawable.getBitmap().recycle();
			bitmapDrawable = null;
		}
	}

	public final int getMinWidthAnyApi()
	{
		return 0;
	}

	public final int getMinHeightAnyApi()
	{
		return 0;
	}
}
