package eu.ixmero.app.android.settings2;

import android.content.Context;

/**
 * depth is package-private so BackPressRunnable can read it directly.
 */
public abstract class BackStackScreen extends BasePage
{
    // Number of back presses performed when leaving this screen
    int depth;

    public BackStackScreen(Context context, int depthToBack)
    {
        super(context);
        depth = depthToBack;
    }

    public int getDepth()
    {
        return depth;
    }
}
