/*
 * Runs work on the Android main thread, either posted directly through a main-looper Handler or
 * batched through a background thread that collects queued runnables and posts them as one unit.
 * The layout helpers attach a global layout listener that fires once or on every layout pass. Each
 * runnable is wrapped so that an exception is logged instead of propagating. The queue, the idle
 * flag and the batching thread are shared static state, guarded by the queue's monitor.
 */
package eu.ixmero.app.android.support;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.apache.log4j.Level;

import eu.ixmero.util.AppLog;

public final class UiThread {
    /**
     * Created lazily by the first enqueue while the queue lock is held, and never replaced, so at
     * most one batching thread exists.
     */
    private static Thread uiThread;

    static final Deque<Runnable> queue = new ArrayDeque<>();

    /**
     * True while the batching thread is in its 50 ms collection wait, during which enqueue adds
     * without notifying.
     */
    static boolean idle = true;

    /**
     * Queues the runnable; queued runnables are collected for 50 ms and then run
     * together in one batch on the main thread.
     */
    public static void enqueue(Runnable runnable) {
        synchronized (queue) {
            if (uiThread == null) {
                uiThread = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        while (true) {
                            synchronized (queue) {
                                try {
                                    // Blocks with no timeout while nothing is queued. After any
                                    // earlier batch, idle is false, so the next enqueue's
                                    // notifyAll ends this wait.
                                    if (queue.isEmpty()) {
                                        queue.wait();
                                    }
                                    idle = true;
                                    // The wait releases the lock, so producers can keep adding for
                                    // up to 50 ms; everything added in that window joins the same
                                    // batch.
                                    queue.wait(50);
                                } catch (InterruptedException e) {
                                    // An interrupt is logged, and whatever is queued is still
                                    // drained.
                                    AppLog.log(Level.ERROR, e);
                                }
                                idle = false;

                                // The queue is copied and cleared under the lock, so the posted
                                // batch is unaffected by later additions.
                                List<Runnable> list = new ArrayList<>(queue);
                                queue.clear();
                                postOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Each runnable has its own try/catch, so one failure does
                                        // not skip the rest of the batch.
                                        for (final Runnable runnable : list) {
                                            new Runnable() {
                                                @Override
                                                public final void run() {
                                                    try {
                                                        runnable.run();
                                                    } catch (Exception e) {
                                                        AppLog.error("UI thread error", e);
                                                    }
                                                }
                                            }.run();
                                        }
                                    }
                                }, 0);
                            }
                        }
                    }
                }, "UiThread.runQueued");
                uiThread.start();
            }

            // The thread may already be started here, but it cannot read the queue until this lock
            // is released, so the first runnable is never missed.
            queue.add(runnable);

            // When idle, the thread is already in its timed wait and will pick this up. Otherwise
            // it may be blocked waiting for work and has to be woken.
            if (!idle) {
                queue.notifyAll();
            }
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        postOnUiThread(runnable, 0);
    }

    public static void postOnUiThread(final Runnable runnable, long millis) {
        try {
            // The Handler is bound to the main looper, so the runnable runs on the main thread
            // whichever thread calls this.
            Handler handler = new Handler(Looper.getMainLooper());

            // A zero or negative delay posts at once; a positive delay is counted from the moment
            // of posting.
            if (millis <= 0) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            runnable.run();
                        } catch (Exception e) {
                            AppLog.error("UI thread error", e);
                        }
                    }
                });
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            runnable.run();
                        } catch (Exception e) {
                            AppLog.error("UI thread error", e);
                        }
                    }
                }, millis);
            }
        } catch (Exception e) {
            AppLog.error("UI thread error", e);
        }
    }

    public static void runWhenLaidOut(View view, final Runnable runnable) {
        // The listener is removed after its first call, so the runnable runs on one layout pass
        // only.
        addLayoutListener(view, new Runnable() {
            @Override
            public final void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    AppLog.error("UI thread error", e);
                }
            }
        }, true);
    }

    public static void runOnEveryLayout(View view, final Runnable runnable) {
        addLayoutListener(view, new Runnable() {
            @Override
            public final void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    AppLog.error("UI thread error", e);
                }
            }
        }, false);
    }

    private static void addLayoutListener(final View view, final Runnable runnable, final boolean removeAfterRun) {
        try {
            // Any exception while attaching, such as one from a null view, is logged, and no
            // listener is added.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    try {
                        runnable.run();

                        // Passing this removes the anonymous listener itself.
                        // removeOnGlobalLayoutListener needs API 16, and lower levels use the
                        // older method name.
                        if (removeAfterRun) {
                            if (DeviceNetworkUtils.isSdkAtLeast(16)) {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error("UI thread error", e);
                    }
                }
            });
        } catch (Exception e) {
            AppLog.error("UI thread error", e);
        }
    }
}
