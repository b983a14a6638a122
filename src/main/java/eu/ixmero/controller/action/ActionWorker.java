/*
 * Runs a loop that takes batches of actions from a shared priority queue, passes each batch to the
 * subclass's executeBatch, then hands the actions and the result to deliverResults, stopping once
 * the controller is disabled or the thread is interrupted. A batch holds only actions of the same
 * action type as its first one, and no more than the configured number. The first action is waited
 * for without limit; later ones are fetched with a short poll. While the controller is not
 * authenticated, actions that are not special go straight to rejectBatch one at a time.
 */
package eu.ixmero.controller.action;

import eu.ixmero.ft12.Action;
import eu.ixmero.ft12.Controller;
import eu.ixmero.generic.PriorityTaskQueue;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ActionWorker<ActionClass extends Action, ResultClass> implements Runnable {
    /**
     * Upper bound on batch size, taken from maxBatchSize.
     */
    private int QUERY_ID_CAPACITY;

    private Controller controller;
    private PriorityTaskQueue<ActionClass> actionQueue;

    public ActionWorker(Controller controller, PriorityTaskQueue<ActionClass> actionQueue, int maxBatchSize) {
        this.QUERY_ID_CAPACITY = maxBatchSize;

        this.controller = controller;
        this.actionQueue = actionQueue;
    }

    @Override
    public void run() {
        while (controller.isEnabled && !Thread.currentThread().isInterrupted()) {
            List<ActionClass> actions = fetchBatch();

            // Checked again after each blocking step, so a disable or interrupt seen after
            // fetching or executing skips the remaining steps.
            if (!controller.isEnabled || Thread.currentThread().isInterrupted())
                break;

            ResultClass result = executeBatch(actions);

            if (!controller.isEnabled || Thread.currentThread().isInterrupted())
                break;

            deliverResults(actions, result);
        }
    }

    private List<ActionClass> fetchBatch() {
            ActionClass actionTemp;
            List<ActionClass> actions = new ArrayList<ActionClass>();
            long start = -1;

        try {
            while (actions.size() < QUERY_ID_CAPACITY) {
                boolean wasEmpty = actions.isEmpty();

                if (!controller.isEnabled || Thread.currentThread().isInterrupted()) {
                    // Re-sets the interrupt flag so that run's loop condition ends the worker once
                    // the empty list comes back.
                    Thread.currentThread().interrupt();
                    return Collections.emptyList();
                }

                // Blocks for the first action. Once one is held, it polls with delay 10, and a
                // null there means the queue has nothing more, so the batch is closed.
                actionTemp = actions.isEmpty() ? actionQueue.takeNext() : actionQueue.pollWithDelay(10);

                if (!controller.isEnabled || Thread.currentThread().isInterrupted()) {
                    Thread.currentThread().interrupt();
                    return Collections.emptyList();
                }

                if (wasEmpty)
                    start = System.currentTimeMillis();

                if (actionTemp == null) {
                    if (actions.isEmpty())
                        continue;
                    else
                        break;
                }

                if (controller.getAuthentication() != Controller.AuthState.AUTHENTICATED && !actionTemp.isSpecial()) {
                    rejectBatch(Collections.singletonList(actionTemp));

                    continue;
                }

                if (actions.isEmpty())
                    actions.add(actionTemp);
                else if (!actions.contains(actionTemp)) {
                    long previous = actions.get(0).getActionType();

                    if (previous == actionTemp.getActionType())
                        actions.add(actionTemp);
                    else {
                        if (!controller.isEnabled || Thread.currentThread().isInterrupted()) {
                            Thread.currentThread().interrupt();
                            return Collections.emptyList();
                        }
                        // A different type cuts the batch. If the newcomer's priority is higher
                        // (say 3 against 1), the held batch is requeued and the newcomer starts a
                        // new one; otherwise the newcomer goes back to the queue front and the
                        // held batch is sent.
                        if (actions.get(0).getPriority() < actionTemp.getPriority()) {
                            actionQueue.requeueAll(actions);

                            actions.clear();

                            actions.add(actionTemp);
                        } else {
                            actionQueue.moveToFront(actionTemp);

                            break;
                        }
                    }
                }
            }

            if (actions.isEmpty())
                AppLog.error("Empty actions");

            new StringBuilder("Fetching").append(" ").append(actions.size()).append(" ").append("items took").append(" ").append(System.currentTimeMillis() - start);

            return actions;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();

            AppLog.warn("Interrupted", e);

            return Collections.emptyList();
        }
    }

    protected abstract void rejectBatch(final List<ActionClass> actions);

    protected abstract ResultClass executeBatch(List<ActionClass> actions);

    protected abstract void deliverResults(List<ActionClass> actions, ResultClass results);
}
