package eu.ixmero.app.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.info.TopologyInfo;

/**
 * Layout for see ixmero images. 
 *
 */
public class IxmeroImageView extends RelativeLayout{

	/**
	 * Null until setImage is called. Any path not ending in .svg, .jpg or .png leaves the view
	 * with no child.
	 */
	String imagePath;
	/**
	 * Never null: every constructor sets DEFAULT and setSize maps null to DEFAULT.
	 */
	TopologyInfo.Size size;
	
	public IxmeroImageView(Context context) {
		super(context);
		size = TopologyInfo.Size.DEFAULT;
	}

	public IxmeroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		size = TopologyInfo.Size.DEFAULT;
	}

	public IxmeroImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		size = TopologyInfo.Size.DEFAULT;
	}

	@TargetApi(21)
	public IxmeroImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		size = TopologyInfo.Size.DEFAULT;
	}

	/**
	 * Sets the new image path.
	 * @param imagePath path of the image, only .svg, .jpg and .png are shown
	 */
	public void setImage(String imagePath) {
		// Nothing is rebuilt when the path is unchanged, so repeated calls with the same path are
		// cheap.
		if (!org.apache.commons.lang3.ObjectUtils.equals(this.imagePath, imagePath)) 
		{
			this.imagePath = imagePath;
			// The child view is rebuilt on the UI thread, so this setter may be called from
			// another thread.
			UiThread.runOnUiThread(ImageRefreshTask.create(this));
		}
	}
	
	/**
	 * Sets the new image size.
	 * @param size the size of the image we want for the image
	 */
	public void setSize(TopologyInfo.Size size) {
		if (size == null) {
			size = TopologyInfo.Size.DEFAULT;
		}
		if (this.size != size)
		{
			this.size = size;
			UiThread.runOnUiThread(ImageRefreshTask.create(this));
		}
	}

	// Rebuilds the child image view for the current path and size
	void updateImage() {
		removeAllViews();
		if (imagePath != null && imagePath.endsWith(".svg")) {
			SvgPictureView imageView = new SvgPictureView(getContext());
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					size == TopologyInfo.Size.FIT_TO_SCREEN ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT));
			imageView.setImageDrawable(ImageCache.loadDrawable(getContext(), imagePath));
			imageView.setAdjustViewBounds(true);
			addView(imageView);
			// DEFAULT caps the width, BEST_FIT hands sizing to DisplayUtils.fitImageHeight, and
			// FIT_TO_SCREEN relies only on the MATCH_PARENT height set above.
			if (size == TopologyInfo.Size.DEFAULT) {
				imageView.setMaxWidth(DisplayUtils.dimenToPixels(getContext(), 800.0f, TypedValue.COMPLEX_UNIT_DIP));
			} else if (size == TopologyInfo.Size.BEST_FIT) {
				DisplayUtils.fitImageHeight(imageView, null);
			}
			requestLayout();
			return;
		}
		if (imagePath != null && (imagePath.endsWith(".jpg") || imagePath.endsWith(".png"))) {
			ResizableImageView imageView = new ResizableImageView(getContext());
			// FIT_XY stretches to the view bounds, which ResizableImageView measures to follow the
			// drawable's aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					size == TopologyInfo.Size.FIT_TO_SCREEN ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT));
			imageView.setImageDrawable(ImageCache.loadDrawable(getContext(), imagePath));
			imageView.setAdjustViewBounds(true);
			addView(imageView);
			if (size == TopologyInfo.Size.DEFAULT) {
				imageView.setMaxWidth(DisplayUtils.dimenToPixels(getContext(), 800.0f, TypedValue.COMPLEX_UNIT_DIP));
			} else if (size == TopologyInfo.Size.BEST_FIT) {
				DisplayUtils.fitImageHeight(imageView, null);
			}
			requestLayout();
		}
	}
}
