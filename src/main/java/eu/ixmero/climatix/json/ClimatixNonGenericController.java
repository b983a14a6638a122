/*
 * Base for Climatix controllers that queue actions, run them in batches on one worker thread and
 * deliver results on a second thread. execute puts actions into a priority queue, and an
 * ActionWorker thread drains it and calls the subclass's executeRequests. Results go onto
 * resultQueue as BatchResult pairs, and ResultDeliveryRunnable takes each pair and hands results
 * to actions. Both threads start lazily and are dropped when the controller is disabled. execute,
 * setPaused and setAuthentication coordinate through the shared mutex.
 */
package eu.ixmero.climatix.json;

import com.google.gson.JsonObject;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Action;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ActionWorker;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.controller.action.DeviceErrorCode;
import eu.ixmero.data.action.BaseAction;
import eu.ixmero.data.action.DummyAction;
import eu.ixmero.data.action.ReadAction;
import eu.ixmero.generic.PriorityTaskQueue;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ControllerInfo;
import eu.ixmero.poller.ClimatixPoller;
import eu.ixmero.poller.PollerDatabase;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.TaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;

import org.apache.commons.collections4.iterators.PeekingIterator;
import org.apache.log4j.Level;

abstract class ClimatixNonGenericController extends Controller {

    /**
     * These sentinels are compared by reference, both in the timeout counter and when paired with
     * actions, so subclasses must return these exact instances.
     */
    protected static final JsonObject timeoutObject = GlobalContext.gson.toJsonTree(ClimatixJSON.createTimeout()).getAsJsonObject();
    protected static final JsonObject deserializationErrorObject = GlobalContext.gson.toJsonTree(ClimatixJSON.createDeserializationError()).getAsJsonObject();
    protected static final JsonObject unauthorizedObject = GlobalContext.gson.toJsonTree(ClimatixJSON.createUnauthorized()).getAsJsonObject();
    protected static final JsonObject cancelledObject = GlobalContext.gson.toJsonTree(ClimatixJSON.createCancelled()).getAsJsonObject();

    /**
     * Passed to ActionWorker only when the executor thread is created, so a change takes effect
     * with the next new thread.
     */
    protected int QUERY_ID_CAPACITY = 10;
    private Thread actionExecutorThread;

    /**
     * Runs during base-class construction, before the subclass constructor body, so
     * createHttpClient cannot rely on subclass fields; in local mode it is never called.
     */
    protected final OkHttpClient httpClient = !GlobalContext.localMode ? createHttpClient() : null;

    private final PriorityTaskQueue<BaseAction> actionQueue = new PriorityTaskQueue<>(4);
    /**
     * Unbounded, so put never waits for space; it is shared by the worker, setPaused and the
     * deliverer.
     */
    private final LinkedBlockingQueue<BatchResult> resultQueue = new LinkedBlockingQueue<>();
    private Thread resultDeliverThread;

    protected abstract List<JsonObject> executeRequests(List<BaseAction> actions);

    protected abstract OkHttpClient createHttpClient();

    @Override
    public final ControllerInfo getInfo() {
        return getClimatixInfo();
    }

    ClimatixNonGenericController(ClimatixJSONControllerInfo info) {
        super(info);
    }

    public ClimatixJSONControllerInfo getClimatixInfo() {
        return (ClimatixJSONControllerInfo) super.getInfo();
    }

    @Override
    public void execute(Action action) {
        // Actions that are not BaseAction are neither queued nor answered.
        if (action instanceof BaseAction) {

            // If disabled, reject the action as unauthorized
            if (!isEnabled) {
                action.deliverResult(ClimatixJSON.fromJson(unauthorizedObject));
            } else {
                // The executor is started before enqueueing so a queued action always has a worker
                // alive to pick it up.
                startActionExecutor(); // Make sure we are running
                synchronized (mutex) {
                    actionQueue.enqueue((BaseAction) action);
                }
            }
        }
    }

    /**
     * Consecutive timeout batches, changed only by the worker thread; any batch that does not
     * start with timeoutObject resets it to 0.
     */
    private int timeoutsCount;

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling interrupts both worker threads and drops them. The next execute or delivery
        // starts fresh ones.
        super.setEnabled(enabled);

        if (!enabled) {
            if (actionExecutorThread != null) {
                actionExecutorThread.interrupt();
                actionExecutorThread = null;
            }

            if (resultDeliverThread != null) {
                resultDeliverThread.interrupt();
                resultDeliverThread = null;
            }
        }
    }

    /**
     * Synchronized on this, not on mutex, so concurrent callers cannot create two executor
     * threads; a thread that has died is replaced.
     */
    private synchronized void startActionExecutor() {
        if (!isEnabled) {
            return; // Do not try to start something if disabled
        }

        if (actionExecutorThread == null || !actionExecutorThread.isAlive()) {
            actionExecutorThread = new Thread(new ActionWorker(ClimatixNonGenericController.this, actionQueue, QUERY_ID_CAPACITY) {

                @Override
                public void deliverResults(List actions, Object context) {
                    // context is the list returned by executeBatch for this same batch.
                    List<JsonObject> results = (List<JsonObject>) context;
                    startResultDeliverer(); // Make sure that deliverer is running

                    try {
                        resultQueue.put(new BatchResult(actions, results));
                    } catch (InterruptedException e) {
                        AppLog.error("Adding results interrupted", e);
                        Thread.currentThread().interrupt();
                    }
                }

                @Override
                public Object executeBatch(List actions) {
                    return executeRequests(actions);
                }

                private List<JsonObject> executeRequests(List<BaseAction> actions) {
                    List<JsonObject> jsonObjects = ClimatixNonGenericController.this.executeRequests(actions);

                    // On repeated timeouts, mark the poller offline and pause the controller
                    if (jsonObjects.size() > 0 && jsonObjects.get(0) == timeoutObject) {
                        timeoutsCount++;
                        try {
                            if (timeoutsCount >= 2) {
                                // Any failed cast or lookup here is caught below and only logged,
                                // leaving the count in place.
                                ControllerRouter router = (ControllerRouter) ControllerRegistry.getController(getId());
                                SwitchingController fastAccess = (SwitchingController) router.fastAccess;
                                // Acts only when the router's fast-access switch currently points
                                // at this controller.
                                if (fastAccess.currentController == ClimatixNonGenericController.this) {
                                    ClimatixPoller poller = (ClimatixPoller) PollerDatabase.findPoller(getId());
                                    poller.markMacOffline();
                                    ClimatixNonGenericController.this.setPaused(false);
                                }
                            }
                        } catch (Exception e) {
                            AppLog.log(Level.ERROR, e);
                        }
                    } else {
                        timeoutsCount = 0;
                    }
                    return jsonObjects;
                }

                @Override
                public void rejectBatch(List rejectedActions) {
                    // Rejected actions are answered through the same queue as normal results, so
                    // they are delivered in order with them.
                    List<JsonObject> rejectedResults = Collections.nCopies(rejectedActions.size(), cancelledObject);
                    startResultDeliverer(); // Make sure that deliverer is running

                    try {
                        resultQueue.put(new BatchResult(rejectedActions, rejectedResults));
                    } catch (InterruptedException e) {
                        AppLog.error("Adding results interrupted", e);
                    }
                }
            });
            actionExecutorThread.setName("Climatix Client Action Executor");
            actionExecutorThread.start();
        }
    }

    private synchronized void startResultDeliverer() {
        if (!isEnabled) {
            return; // Do not try to start something if disabled
        }

        if (resultDeliverThread == null || !resultDeliverThread.isAlive()) {
            // The delivery thread is started with a requested stack size of 65536 bytes.
            resultDeliverThread = new Thread(null, new ResultDeliveryRunnable(), "Climatix Client Result Delivering Thread", 65536);
            resultDeliverThread.start();
        }
    }

    final class ResultDeliveryRunnable implements Runnable {

        @Override
        public void run() {

            // An interrupt from setEnabled while blocked in take is caught, leaves batchResult
            // null, and the loop then exits once isEnabled is false.
            while (isEnabled) {

                // Wait for batch to deliver
                BatchResult batchResult = null;
                try {
                    batchResult = resultQueue.take();
                } catch (InterruptedException e) {
                    AppLog.error("Waiting for results interrupted", e);
                }

                // Deliver result
                if (batchResult != null) {

                    List<BaseAction> actions = batchResult.actions;
                    List<JsonObject> results = batchResult.results;

                    Iterator<BaseAction> actionsIterator = actions.iterator();
                    List<ClimatixJSON> list = new ArrayList<>(results.size());
                    for (JsonObject jsonObject : results) {
                        list.add(ClimatixJSON.fromJson(jsonObject));
                    }
                    PeekingIterator<ClimatixJSON> resultsIterator = new PeekingIterator<>(list.iterator());

                    // An action consumes the next result only when it matches or carries an error
                    // status that applies to all. For example, actions A and B with results [rA],
                    // where B does not match rA, give A rA and B a null state; the unmatched
                    // result stays available for a later action.
                    while (actionsIterator.hasNext()) {
                        BaseAction action = actionsIterator.next();
                        if (resultsIterator.hasNext() && action.matches(resultsIterator.peek()) || // Deliver matching results
                                resultsIterator.hasNext() && (resultsIterator.peek().getStatus() == DeviceErrorCode.TIMEOUT || // Or timeout to all
                                        resultsIterator.peek().getStatus() == DeviceErrorCode.DESERIALIZATION_ERROR || // Or error to all
                                        resultsIterator.peek().getStatus() == DeviceErrorCode.UNAUTHORIZED || // Or authentication error to all
                                        resultsIterator.peek().getStatus() == DeviceErrorCode.CANCELLED // Or cancellation to all
                                )) {
                            // Without authentication the result is still consumed to keep the
                            // pairing aligned, but a non-special action receives cancelled
                            // instead.
                            if (getAuthentication() == AuthState.AUTHENTICATED || action.isSpecial()) {
                                action.deliverResult(resultsIterator.next());
                            } else {
                                // Not authenticated: non-special actions are cancelled
                                resultsIterator.next();
                                action.deliverResult(ClimatixJSON.fromJson(cancelledObject));
                            }
                        } else {
                            action.deliverResult(ClimatixJSON.createNullState());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setPaused(boolean flushWrites) {
        AppLog.info("ClimatixNonGenericController pause, flushWrites=" + flushWrites);
        synchronized (mutex) {
            // The deliverer is started first so the cancelled batch queued below is actually
            // delivered.
            startResultDeliverer();

            try {
                List<BaseAction> toDeliver;
                if (flushWrites) {
                    toDeliver = new ArrayList<>();
                    synchronized (actionQueue) {
                        Iterator<BaseAction> iterator = actionQueue.iterator();
                        while (iterator.hasNext()) {
                            BaseAction action = iterator.next();
                            if (!(action instanceof DummyAction)) {
                                toDeliver.add(action);
                                iterator.remove();
                            }
                        }
                    }

                    // Also interrupt ongoing calls (those made after the pause, e.g. a pairing's MAC read, go on)
                    if (httpClient != null) {
                        // Only calls registered at this moment are captured and cancelled in the
                        // background, so calls started later continue.
                        List<okhttp3.Call> calls = Http.callsOf(httpClient, hashCode());
                        TaskRunner.runInBackground(() -> calls.forEach(okhttp3.Call::cancel));
                    }
                } else {
                    toDeliver = new ArrayList<>();
                    synchronized (actionQueue) {
                        Iterator<BaseAction> iterator = actionQueue.iterator();
                        while (iterator.hasNext()) {
                            BaseAction action = iterator.next();
                            if (action instanceof ReadAction) {
                                toDeliver.add(action);
                                iterator.remove();
                            }
                        }
                    }
                }
                if (!toDeliver.isEmpty()) {
                    resultQueue.put(new BatchResult(toDeliver, Collections.nCopies(toDeliver.size(), cancelledObject)));
                }
            } catch (Exception e) {
                AppLog.error("Pausing interrupted", e);
            }
        }
    }

    @Override
    public Action<?> createDummyAction() {
        return new DummyAction();
    }

    @Override
    public void setAuthentication(AuthState state) {
        synchronized (mutex) {

            // If authentication is removed, cancel all on going requests
            if (getAuthentication() == AuthState.AUTHENTICATED && state == AuthState.NOT_AUTHENTICATED) {
                TaskRunner.runInBackground(() -> Http.cancelCalls(httpClient, hashCode(), true));
            }

            super.setAuthentication(state);
        }
    }

    @Override
    public int getWeight() {
        // Counts only actions still queued, not a batch the worker is already running.
        return actionQueue.size();
    }
}
