/*
 * Loads images as Drawables and keeps them in a shared LRU map keyed by image path. The path
 * prefix picks the source: custom and stock paths are read from the cloud resource cache, and
 * internal paths from the app's raw resources. SVG data is rendered to a PictureDrawable. PNG and
 * JPEG data is decoded as a bitmap, downsampled by a power of two to fit a texture limit that is
 * measured once from EGL when the class loads. Failed loads return null and are not cached, so
 * they are tried again on the next request.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

import eu.ixmero.app.ResourceIds;
import eu.ixmero.cloudaccess.api2.CloudResource;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.resourcemanagment.ResourceCache;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DecimalUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Cache for images.
 */
public final class ImageCache {

    /**
     * Set once in the static block and used as both the width limit and the height limit for
     * bitmap decoding.
     */
    private static final int maxTextureSize;
    /**
     * Synchronized wrapper around an LRUMap of at most 250 entries; adding a 251st evicts the
     * least recently used one.
     */
    private static Map<String, Drawable> imageCache;

    static {
        // Detection returns 0 on failure, and that value goes through the same clamp with bounds
        // 1024 and 2048 as a real result; the log records both the raw value and the one used.
        final int supportedTextureSize = detectMaxTextureSize();
        maxTextureSize = DecimalUtils.clamp(supportedTextureSize, 1024, 2048).intValue();
        AppLog.info("Detected maximum supported texture size " + supportedTextureSize + ", using " + maxTextureSize);
        imageCache = Collections.synchronizedMap(
                new org.apache.commons.collections4.map.LRUMap<String, Drawable>(250) {
                    @Override
                    public final void removeMapping(final org.apache.commons.collections4.map.AbstractHashedMap.HashEntry<String, Drawable> entry, final int hashIndex,
                                   final org.apache.commons.collections4.map.AbstractHashedMap.HashEntry<String, Drawable> previous) {
                        super.removeMapping(entry, hashIndex, previous);
                    }
                });
    }

    public static Drawable loadResource(@NonNull final Context context, @RawRes final int id) {
        // Builds the internal/<entry name>.svg key so raw ids share the cache with path lookups;
        // decodeDrawable strips the folder and extension again. For an entry named logo, the key
        // is internal/logo.svg and the raw lookup uses logo.
        return loadDrawable(context, "internal/" + context.getResources().getResourceEntryName(id) + ".svg");
    }

    public static Drawable loadDrawable(@NonNull final Context context, @Nullable final String imagePath) {
        // containsKey then get is used because null results are never stored. A null or empty path
        // finds no entry, decodes to null and is returned uncached.
        if (imageCache.containsKey(imagePath)) {
            return imageCache.get(imagePath);
        }
        final Drawable result = loadScaled(context, imagePath);
        if (result != null) {
            imageCache.put(imagePath, result);
        }
        return result;
    }

    public static void prefetchRaw(@Nullable final Context context) {
        // With no context nothing is loaded.
        if (context == null) {
            return;
        }
        try {
            // Needs every public field of ResourceIds.raw to be a static int. An id with no
            // resource entry throws here, which stops the rest of the prefetch.
            for (final Field field : ResourceIds.raw.class.getFields()) {
                // null is passed because the fields are static.
                final int resourceId = field.getInt(null);
                loadResource(context, resourceId);
            }
        } catch (final Exception e) {
            AppLog.warn("Could not prefetch raw resources", e);
        }
    }

    public static void clear() {
        AppLog.info("Image cache cleared, had " + imageCache.size() + " entries");
        // Later requests decode again from their source.
        imageCache.clear();
    }

    public static int size() {
        return imageCache.size();
    }

    /**
     * Loads an image, downscaling bitmaps to fit the maximum texture size.
     *
     * @param context   The context.
     * @param imagePath Image source.
     * @return Drawable from source. May be null if error occurs.
     */
    private static Drawable loadScaled(@NonNull final Context context, @Nullable final String imagePath) {
        return decodeDrawable(context, imagePath, maxTextureSize, maxTextureSize);
    }

    /**
     * Decodes drawable from source file.
     *
     * @param context   The context.
     * @param imagePath Source file.
     * @param maxWidth  Maximum width of resulting image (can be null).
     * @param maxHeight Maximum height of resulting image (can be null).
     * @return Drawable from source. May be null if error occurs.
     */
    private static Drawable decodeDrawable(@NonNull final Context context, @Nullable final String imagePath, @Nullable final Integer maxWidth,
                                           @Nullable final Integer maxHeight) {
        try {
            if (imagePath == null || imagePath.isEmpty()) {
                return null;
            }

            //get SVG
            SVG svg = null;
            if (imagePath.startsWith("custom") || imagePath.startsWith("stock")) {
                // The cache instance is chosen by the app files directory and the current
                // configId.
                final ResourceCache resourceCache = ResourceCache.getInstance(context.getFilesDir(), GlobalContext.configId);
                final CloudResource resource = resourceCache.getResource(imagePath);
                if (resource == null) {
                    AppLog.warn("Unable to load cloud image " + imagePath);
                } else {
                    final byte[] data = resourceCache.getData(resource.id, false);
                    if (data != null) {
                        try {
                            // Only .svg, .png and .jpg endings are handled; any other ending
                            // leaves svg null, so the method falls through and returns null.
                            if (imagePath.endsWith(".svg")) {
                                svg = SVG.getFromInputStream(new ByteArrayInputStream(data));
                            } else if (imagePath.endsWith(".png") || imagePath.endsWith(".jpg")) {
                                if (maxWidth != null && maxHeight != null) {
                                    // Two-pass decode: with inJustDecodeBounds set, the first pass
                                    // fills only outWidth and outHeight without allocating pixels,
                                    // and calculateSampleSize uses those to choose the sample size
                                    // for the real decode.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                    options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight);
                                    options.inJustDecodeBounds = false;
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                    return new BitmapDrawable(context.getResources(), bitmap);
                                }
                                // Reached only when a bound is null, which loadScaled never
                                // passes; the bitmap is then decoded at full size.
                                return new BitmapDrawable(context.getResources(), new ByteArrayInputStream(data));
                            }
                        } catch (final Exception e) {
                            AppLog.warn("Unable to load data of cloud image " + imagePath + " (" + e + ")");
                        }
                    }
                }
            } else if (imagePath.startsWith("internal")) {
                try {
                    // getIdentifier returns 0 when no raw entry matches the base name; any
                    // exception from loading is logged and svg stays null.
                    final int resource =
                            context.getResources().getIdentifier(FilenameUtils.getBaseName(imagePath), "raw", context.getPackageName());
                    svg = SVG.getFromResource(context, resource);
                } catch (final Exception e) {
                    AppLog.warn("Unable to load internal image " + imagePath + " (" + e + ")");
                }
            } else {
                AppLog.warn("Unrecognized source of image " + imagePath);
            }

            //render SVG
            if (svg != null) {
                try {
                    // The cast selects the overload that takes RenderOptions.
                    final Picture picture = svg.renderToPicture((RenderOptions) null);
                    if (picture != null) {
                        return new PictureDrawable(picture);
                    }
                } catch (final Exception e) {
                    AppLog.warn("Unable to render SVG " + imagePath + " (" + e + ")");
                }
            }
        } catch (final Exception | Error e) {
            // Catches Errors as well as Exceptions, such as an OutOfMemoryError during a large
            // decode, so any failure yields null instead of propagating.
            AppLog.warn("Unable to load image " + imagePath + " (" + e + ")");
        }
        return null;
    }

    /**
     * Returns the smallest power-of-two sample size that makes the image fit into the given bounds.
     */
    private static int calculateSampleSize(final BitmapFactory.Options options, final int maxWidth, final int maxHeight) {
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;
        // Example with a limit of 2048: a 5000x3000 image tries 2 (2500x1500, still too wide) and
        // then 4 (1250x750), so 4 is returned. Integer division truncates, so a width of 4097 at 2
        // gives 2048, which fits.
        int result = 1;
        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            while ((imageHeight / result) > maxHeight || (imageWidth / result) > maxWidth) {
                result *= 2;
            }
        }
        if (result != 1) {
            new StringBuilder("Image with size ").append(imageWidth).append("x").append(imageHeight).append(" scaled to ").append(
                    imageWidth / result).append("x").append(imageHeight / result);
        }
        return result;
    }

    /**
     * Returns the largest maximum pbuffer width over all EGL configs, or 0 if it cannot be detected.
     */
    private static int detectMaxTextureSize() {
        try {
            final EGL10 egl = (EGL10) EGLContext.getEGL();
            final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The int[2] receives the EGL major and minor version, which are not used.
            egl.eglInitialize(display, new int[2]);

            final int[] numConfig = new int[1];
            // The first call, with a null array, only reports the config count, which sizes the
            // array that the second call fills.
            egl.eglGetConfigs(display, null, 0, numConfig);
            final EGLConfig[] eglConfigs = new EGLConfig[numConfig[0]];
            egl.eglGetConfigs(display, eglConfigs, numConfig[0], numConfig);

            final int[] value = new int[1];
            int maxTextureSize = 0;

            for (int i = 0; i < numConfig[0]; i++) {
                // Reads each config's EGL_MAX_PBUFFER_WIDTH and keeps the largest; with no configs
                // the result stays 0.
                egl.eglGetConfigAttrib(display, eglConfigs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                if (maxTextureSize < value[0]) {
                    maxTextureSize = value[0];
                }
            }

            // Releases the display connection before returning.
            egl.eglTerminate(display);
            return maxTextureSize;
        } catch (final Exception | Error e) {
            AppLog.warn("Could not detect maximum texture size", e);
        }
        return 0;
    }
}
