/*
 * Starts code scanning from the config id screen by building a ScanCodeMenuItem with the screen's
 * context and selecting it; a new item is made on each click.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.android.menu.items.ScanCodeMenuItem;

final class ScanCodeClickListener2 implements View.OnClickListener
{
    private final ConfigIdScreen screen;

    private ScanCodeClickListener2(final ConfigIdScreen screen) {
        this.screen = screen;
    }

    public static View.OnClickListener create(final ConfigIdScreen configIdScreen) {
        return new ScanCodeClickListener2(configIdScreen);
    }

    @Override
    public final void onClick(final View view) {
        new ScanCodeMenuItem(this.screen.getContext()).onSelect();
    }
}
