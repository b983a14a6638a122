/*
 * Deferred action holding an owner and a picture captured at creation; when run, it hands that
 * picture to the owner through the static SvgWidgetView.setPicture.
 */
package eu.ixmero.app.android.views.widgets;

import android.graphics.Picture;

final class PictureRunnable implements Runnable {

    private final SvgWidgetView owner;

    private final Picture picture;

    private PictureRunnable(SvgWidgetView owner, Picture picture) {
        this.owner = owner;
        this.picture = picture;
    }

    public static Runnable create(SvgWidgetView owner, Picture picture) {
        return new PictureRunnable(owner, picture);
    }

    @Override
    public final void run() {
        SvgWidgetView.setPicture(this.owner, this.picture);
    }
}
