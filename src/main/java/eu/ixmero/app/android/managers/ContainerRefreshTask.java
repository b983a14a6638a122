package eu.ixmero.app.android.managers;

import android.view.ViewGroup;

/**
 * Wraps one container so ThemeManager.applyNavigationColors can be handed around as a Runnable and run
 * later.
 */
final class ContainerRefreshTask implements Runnable {

    private final ViewGroup container;

    private ContainerRefreshTask(ViewGroup container) {
        this.container = container;
    }

    public static Runnable create(ViewGroup container) {
        return new ContainerRefreshTask(container);
    }

    @Override
    public final void run() {
        ThemeManager.applyNavigationColors(container);
    }
}
