package com.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;

import com.pdfview.subsamplincscaleimageview.SubsamplingScaleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pdfview library's PDF view (not served): renders every page of a PDF file
 * through Android's {@link PdfRenderer} at the minimum tile DPI and shows them one under the
 * other.
 */
public class PDFView extends SubsamplingScaleImageView {
    private File file;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFView fromFile(String path) {
        file = new File(path);
        return this;
    }

    public PDFView fromFile(File file) {
        this.file = file;
        return this;
    }

    public void show() {
        final List<Bitmap> bitmaps = new ArrayList<>();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            final float scale = getMinimumTileDpi() / 72f;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                            Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w("PDFView", "Cannot render " + file, e);
        }
        setPages(bitmaps);
    }
}
