/*
 * Builds a Runnable that leaves a screen by calling onBackPressed on its Activity once per level
 * of the screen's depth.
 */
package eu.ixmero.app.android.settings2;

import android.app.Activity;

final class BackPressRunnable implements Runnable
{
    private final BackStackScreen screen;

    private BackPressRunnable(BackStackScreen screen)
    {
        this.screen = screen;
    }

    public static Runnable create(BackStackScreen screen)
    {
        return new BackPressRunnable(screen);
    }

    @Override
    public final void run()
    {
        // A depth of zero or less presses nothing, and the context must be an Activity or the cast
        // fails.
        for(int i = 0; i < screen.depth; ++i)
        {
            ((Activity)screen.getContext()).onBackPressed();
        }
    }
}
