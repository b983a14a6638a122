/*
 * Shows a PDF file whose path arrives in the launching intent's "file" extra, inside a themed
 * screen with a toolbar, a close icon and a progress bar. onCreate builds the views, hides the
 * title and shows the progress bar until the PDF view's ready callback swaps them. It then sizes
 * rendering tiles from screen density before loading the file. The toolbar home button goes back,
 * and configuration changes are forwarded to the PDF view so it can lay itself out again.
 */
package eu.ixmero.app.android.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.pdfview.PDFView;
import com.pdfview.subsamplincscaleimageview.SubsamplingScaleImageView;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ImageCache;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.views.SvgPictureView;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.apache.log4j.Level;

public class PdfActivity extends DisplayActivity {

    private String filePath;
    private PDFView pdfView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(Level.INFO, "PdfView Activity UI starting");

        // Read before super.onCreate; when the extra is absent the path stays null and no file is
        // loaded below.
        filePath = getIntent().getStringExtra("file");

        // Start without restoring saved state
        super.onCreate(null);

        ThemeManager.applyActivityTheme(this);
        // Window colours are applied only once the global context is ready; before that only task
        // colours are set.
        if (GlobalContext.ready) {
            ThemeManager.applyActivityWindowColors(this);
        } else {
            ThemeManager.applyActivityTaskColors(this);
        }

        setContentView(R.layout.activity_pdf);

        LinearLayout closeIconLayout = findViewById(R.id.close_icon_layout);
        SvgPictureView closeView = new SvgPictureView(this);
        closeView.setImageDrawable(ImageCache.loadResource(this, R.raw.close));
        ThemeManager.tintImageView(closeView);
        closeIconLayout.addView(closeView);
        closeView.setOnClickListener(PdfActivityFinishClick.create(this));

        final AppCompatTextView titleView = findViewById(R.id.title);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setVisibility(View.GONE);

        final SmoothProgressBar progressBar = findViewById(R.id.progress_bar);

        ViewUtils.enableHardwareLayer(findViewById(android.R.id.content));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ThemeManager.styleToolbar(toolbar);

        pdfView = findViewById(R.id.pdfView);
        ViewUtils.disableHardwareLayer(findViewById(R.id.pdfView));
        // The listener captures titleView and progressBar, which is why they are final locals;
        // once the document is ready the title takes the progress bar's place.
        pdfView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                titleView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        titleView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Base tile DPI is 80 per unit of display density, then capped: 120 on screens larger than
        // 4 inches, 160 otherwise. Example: density 3.0 gives 240, capped to 120 on a 6-inch
        // screen and to 160 on a 4-inch one; density 1.5 gives 120, which neither cap changes.
        int minTileDpi = (int) (DisplayUtils.getDensity(this) * 80.0);

        if (DisplayUtils.getScreenSizeInches(this) > 4.0 && minTileDpi > 120) {
            minTileDpi = 120;
        } else if (minTileDpi > 160) {
            minTileDpi = 160;
        }
        AppLog.info("PDF min tile DPI " + minTileDpi);
        pdfView.setMinimumTileDpi(minTileDpi);
        // Double-tap zoom uses the same DPI, so the zoom depth follows the tile resolution chosen
        // above.
        pdfView.setDoubleTapZoomDpi(minTileDpi);

        // Loading is skipped without a path, so the ready callback that hides the progress bar is
        // not triggered by a load.
        if (filePath != null) {
            pdfView.fromFile(filePath);
            pdfView.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check covers a configuration change that arrives before onCreate has assigned
        // pdfView.
        if (pdfView != null) {
            pdfView.dispatchConfigurationChanged(newConfig);
        }
    }
}
