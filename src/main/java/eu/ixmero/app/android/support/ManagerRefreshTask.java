/*
 * A single stateless Runnable shared by all callers; each run calls TopicSubscriber.syncTopics().
 */
package eu.ixmero.app.android.support;

import eu.ixmero.app.android.managers.TopicSubscriber;

final class ManagerRefreshTask implements Runnable {

    private static final ManagerRefreshTask instance = new ManagerRefreshTask();

    public static Runnable getInstance() {
        return instance;
    }

    private ManagerRefreshTask() {
    }

    @Override
    public void run() {
        TopicSubscriber.syncTopics();
    }
}
