/*
 * Keeps a stack of LauncherScreen views for an activity that shows one screen at a time in
 * screenContainer. Public navigation methods are synchronized, change the stack at once and post
 * the view swap to the UI thread through small runnables. The static show methods then clear the
 * container, reset the status bar and add the chosen screen. A back press goes first to an
 * optional interceptor, then to the top screen, then pops one level. At the bottom of the stack a
 * second back press is required before cloud logs stop.
 */
package eu.ixmero.app.android.activities;

import android.widget.FrameLayout;
import android.widget.Toast;

import eu.ixmero.app.R;
import eu.ixmero.app.android.launcher.LauncherScreen;
import eu.ixmero.app.android.launcher.StatusBar;
import eu.ixmero.app.android.launcher.StatusBarMessageTask;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.WaitDialogTask;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.util.AppLog;
import eu.ixmero.functional.Supplier;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public abstract class ScreensActivity extends DisplayActivity {

    /**
     * The last element is the current screen; every method that touches the list is synchronized
     * on the activity.
     */
    private List<LauncherScreen> screenStack = new ArrayList<>();

    protected FrameLayout screenContainer;

    /**
     * Back-press hook set by openScreen; a true result consumes the press. Push, replace and pop
     * all clear it.
     */
    protected Supplier<Boolean> backInterceptor;

    protected StatusBar statusBar;

    /**
     * Set by the first back press at the bottom of the stack; a second press while it is set
     * starts shutdown.
     */
    protected boolean backPressPending;

    public final synchronized void resetToScreen(LauncherScreen newScreen) {
        if (newScreen == null) {
            return; //cannot start a null screen
        }
        // Clearing first means pushScreen cannot find newScreen on the stack, so it always becomes
        // the only entry.
        screenStack.clear();
        pushScreen(newScreen);
    }

    public final synchronized void pushScreen(LauncherScreen newScreen) {
        if (newScreen == null) {
            return; //cannot start a null screen
        }
        // A screen already on the stack is popped back to instead of being added again. For
        // example, stack A,B,C with B pushed leaves A,B.
        if (popToScreen(newScreen)) {
            return; //screen on the stack
        }
        backInterceptor = null; //clear interception of back button to force pop screen
        screenStack.add(newScreen);
        // The stack changes at once on the calling thread, while the views are swapped later on
        // the UI thread.
        UiThread.runOnUiThread(ScreensActivityLaunchRunnable.create(this, newScreen));
    }

    static void showPushedScreen(ScreensActivity activity, LauncherScreen screen) {
        activity.detachScreenViews();
        activity.screenContainer.removeAllViews();
        activity.statusBar.postReset();
        activity.screenContainer.addView(screen);
        AppLog.info("Showing screen " + screen);
        DisplayUtils.recordUserActivity();
        screen.onVisibilityChanged(false);
    }

    public final synchronized void replaceTopScreen(LauncherScreen newScreen) {
        if (newScreen == null) {
            return; //cannot start a null screen
        }
        backInterceptor = null; //clear interception of back button to force pop screen
        // Drops the old top, then any earlier copy of newScreen, so newScreen ends up once at the
        // top. For example, A,B,C replaced by A gives B,A.
        if (!screenStack.isEmpty()) {
            screenStack.remove(screenStack.size() - 1);
        }
        screenStack.remove(newScreen);
        screenStack.add(newScreen);
        UiThread.runOnUiThread(ScreensActivityOpenRunnable.create(this, newScreen));
    }

    static void showReplacedScreen(ScreensActivity activity, LauncherScreen screen) {
        activity.detachScreenViews();
        activity.screenContainer.removeAllViews();
        activity.statusBar.postReset();
        activity.screenContainer.addView(screen);
        AppLog.info("Showing screen " + screen);
        DisplayUtils.recordUserActivity();
        screen.onVisibilityChanged(false);
    }

    public final synchronized boolean popToScreen(LauncherScreen screen) {
        return navigateBackTo(screen, true);
    }

    public final synchronized boolean navigateBackTo(LauncherScreen screen, boolean notifyScreen) {
        //search in the stack
        int index = screenStack.indexOf(screen);
        if (index == -1) {
            return false; //screen not found
        }
        backInterceptor = null; //clear interception of back button to force pop screen
        //remove from the stack all items after the screen
        screenStack.subList(index + 1, screenStack.size()).clear();
        UiThread.runOnUiThread(ScreensActivityOpenFlagRunnable.create(this, screen, notifyScreen));
        return true;
    }

    static void showScreenFromBack(ScreensActivity activity, LauncherScreen screen, boolean fromBack) {
        activity.detachScreenViews();
        activity.screenContainer.removeAllViews();
        activity.statusBar.postReset();
        activity.screenContainer.addView(screen);
        AppLog.info("Showing screen " + screen + " fromBack: " + fromBack);
        DisplayUtils.recordUserActivity();
        screen.onVisibilityChanged(fromBack);
    }

    public final synchronized void addToBackStack(LauncherScreen screen) {
        if (screen == null) {
            return; //cannot start a null screen
        }
        // Appends without showing anything, so the screen becomes a target for later back presses;
        // entries already present are left where they are.
        if (screenStack.contains(screen)) {
            return; //screen already on the stack
        }
        if (!screenStack.isEmpty() && screenStack.get(screenStack.size() - 1) == screen) {
            return; //tail screen is the selected screen
        }
        screenStack.add(screen);
    }

    public final synchronized void handleBackPress() {
        if (screenStack.isEmpty()) {
            finishOnBackPress();
            return; //no screen
        }

        // When nothing is displayed, back shows the top screen again instead of leaving it.
        if (screenContainer == null || screenContainer.getChildCount() == 0) {
            //no screen container
            LauncherScreen lastScreen = screenStack.get(screenStack.size() - 1);
            popToScreen(lastScreen);
            return;
        }

        LauncherScreen currentScreen = screenStack.get(screenStack.size() - 1);
        // The top screen gets the first chance to consume the press.
        if (currentScreen.onBackPressed()) {
            return; //screen handled the back press
        }

        // With one screen left, back starts the two-press exit; otherwise the screen below the top
        // is shown and the top is dropped.
        if (screenStack.size() <= 1) {
            finishOnBackPress();
        } else {
            //go to previous screen
            popToScreen(screenStack.get(screenStack.size() - 2));
        }
    }

    public final synchronized void openScreenByName(String name) {
        openScreen(name, null);
    }

    public final synchronized void openScreen(String name, Supplier<Boolean> backCallback) {
        // The callback stays active until a push, replace or pop clears it; a null callback
        // disables interception.
        backInterceptor = backCallback;
        UiThread.runOnUiThread(ScreensActivityStringRunnable.create(this, name));
    }

    static void showStatusBarScreen(ScreensActivity activity, String name) {
        activity.detachScreenViews();
        activity.screenContainer.removeAllViews();
        StatusBar statusBar = activity.statusBar;
        // A null name reinitialises the status bar; otherwise a message task for that name is
        // posted to the UI thread. Nothing is added to the container in either case.
        if (name == null) {
            statusBar.init();
        }
        if (name != null) {
            UiThread.runOnUiThread(StatusBarMessageTask.create(statusBar, name));
        }
    }

    final synchronized void detachScreenViews() {
        if (screenContainer == null) {
            return;
        }
        for (int i = 0; i < screenContainer.getChildCount(); ++i) {
            if (screenContainer.getChildAt(i) instanceof LauncherScreen) {
                screenContainer.getChildAt(i);
            }
        }
    }

    public final synchronized LauncherScreen currentScreen() {
        if (screenStack.size() == 0) {
            // An empty stack yields null rather than throwing.
            return null;
        }
        return screenStack.get(screenStack.size() - 1);
    }

    @Override
    public synchronized void onBackPressed() {
        // The interceptor runs before any stack handling, and a true result consumes the event.
        if (backInterceptor != null && backInterceptor.get()) {
            return; //exit back event intercepted by application
        }
        handleBackPress();
    }

    protected final void finishOnBackPress() {
        if (backPressPending) {
            AppLog.log(Level.INFO, "Finishing ScreensActivity");
            // Second press while pending: a wait dialog is posted, cloud logging is stopped, and
            // the finish runnable is handed to CloudLogs.submit.
            UiThread.runOnUiThread(WaitDialogTask.create(this));
            CloudLogs.stop();
            CloudLogs.submit(ScreensActivityFinishRunnable.create(this));
        } else {
            //Handle back pressed button
            Toast.makeText(this, R.string.press_back_once_again_to_quit, Toast.LENGTH_SHORT).show();
            // The first press only warns and arms the flag; the runnable posted three seconds
            // later bounds the window for the second press.
            backPressPending = true;
            UiThread.postOnUiThread(ScreensActivityRefreshRunnable.create(this), 3000L);
        }
    }

    static void clearBackPressPending(ScreensActivity activity) {
        activity.backPressPending = false;
    }
}
