package eu.ixmero.app.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import eu.ixmero.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The image cache renders a raw SVG resource and keeps it for the next caller. The cache needs
 * only a context, so a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageCacheTest {
    @Test
    public void rawSvgIsRenderedOnceAndCached() {
        Context context = RuntimeEnvironment.getApplication();
        ImageCache.clear();
        Drawable first = ImageCache.loadResource(context, R.raw.circle);
        assertTrue(first instanceof PictureDrawable);
        assertTrue(((PictureDrawable) first).getPicture().getWidth() > 0);
        assertSame(first, ImageCache.loadResource(context, R.raw.circle));
        assertEquals(1, ImageCache.size());
    }
}
