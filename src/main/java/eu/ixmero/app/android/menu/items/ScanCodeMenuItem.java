package eu.ixmero.app.android.menu.items;

import android.app.Activity;
import android.content.Context;

import com.google.zxing.integration.android.IntentIntegrator;

import eu.ixmero.app.R;

/**
 * Starts a QR code scan from the given activity; the scanned code comes back to that activity's
 * onActivityResult.
 */
public class ScanCodeMenuItem extends BaseMenuItem {

    public ScanCodeMenuItem(final Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.scan_qr;
    }

    @Override
    public final boolean onSelect() {
        final IntentIntegrator integrator = new IntentIntegrator((Activity) this.context);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt(this.context.getString(R.string.scan_qr));
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
        return true;
    }
}
