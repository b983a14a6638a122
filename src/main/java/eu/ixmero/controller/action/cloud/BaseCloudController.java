/*
 * Runs actions for a cloud-backed controller. In demo mode it answers reads and writes from the
 * info's demo value map without using the network. Otherwise it puts trend reads on their own
 * queue and other actions on a main queue. Each queue is drained by an ActionWorker thread,
 * started lazily, that calls the subclass's executeBatch. Every response, whether real, cancelled
 * or synthetic, goes through enqueueResults into resultQueue. A single delivery thread hands these
 * to the subclass's deliverResults. Threads start only while enabled and are interrupted by
 * setEnabled(false).
 */
package eu.ixmero.controller.action.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ActionWorker;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.controller.action.DeviceErrorCode;
import eu.ixmero.controller.action.JsonErrorCode;
import eu.ixmero.member.action.Action;
import eu.ixmero.member.action.EmptyAction;
import eu.ixmero.member.action.ReadAction;
import eu.ixmero.member.action.ReadTrendAction;
import eu.ixmero.member.action.WriteAction;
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

import org.apache.log4j.Level;

abstract class BaseCloudController extends Controller {
    /**
     * These are shared sentinel responses. The timeout check in the main executor compares by
     * identity, so executeBatch must return this exact timeoutObject instance for a timeout to be
     * counted.
     */
    protected static final JsonObject timeoutObject = new JsonObject();
    protected static final JsonObject deserializationErrorObject = new JsonObject();
    protected static final JsonObject unauthorizedObject = new JsonObject();
    protected static final JsonObject cancelledObject = new JsonObject();
    static {
        timeoutObject.addProperty("error", JsonErrorCode.TIMEOUT.JSONError);
        deserializationErrorObject.addProperty("error", JsonErrorCode.DESERIALIZATION_ERROR.JSONError);
        unauthorizedObject.addProperty("error", JsonErrorCode.UNAUTHORIZED.JSONError);
        cancelledObject.addProperty("error", JsonErrorCode.CANCELLED.JSONError);
    }

    /**
     * Passed to the main worker. The trend worker gets 1 in its place.
     */
    protected int QUERY_ID_CAPACITY = 50;
    private Thread actionExecutorThread;
    private Thread resultDeliverThread;
    /**
     * Counts consecutive timeout responses on the main queue. Any other response resets it to
     * zero.
     */
    private int timeoutsCount;
    private final PriorityTaskQueue<Action> actionQueue = new PriorityTaskQueue<>(4);
    /**
     * Trend reads have their own queue, worker thread and HTTP client, so they run apart from the
     * other actions.
     */
    private final PriorityTaskQueue<Action> trendsActionQueue = new PriorityTaskQueue<>(3);
    private Thread trendActionExecutorThread;
    protected OkHttpClient trendsHttpClient;
    /**
     * Unbounded, so put() never waits for space. Every batch, including cancelled ones, passes
     * through here before deliverResults.
     */
    private final LinkedBlockingQueue<RequestBatch> resultQueue = new LinkedBlockingQueue<>();
    /**
     * This runs during this class's field initialization, before any subclass field initializer or
     * constructor body. createHttpClient must therefore not depend on subclass fields. In local
     * mode the client stays null.
     */
    protected final OkHttpClient httpClient = GlobalContext.localMode ? null : createHttpClient();

    protected abstract OkHttpClient createHttpClient();

    /**
     * The result is handed to deliverResults through the result queue. Returning timeoutObject is
     * what counts as a timeout.
     */
    protected abstract JsonObject executeBatch(List<Action> actions);
    /**
     * Called only from the result delivery thread. The response may be one of the sentinel objects
     * or a demo response.
     */
    protected abstract void deliverResults(List<Action> actions, JsonObject object);

    BaseCloudController(ClimatixJSONControllerInfo info) {
        super(info);
    }

    @Override
    public final ControllerInfo getInfo() {
        return getClimatixControllerInfo();
    }

    public ClimatixJSONControllerInfo getClimatixControllerInfo() {
        return (ClimatixJSONControllerInfo) super.getInfo();
    }

    /**
     * Disabling interrupts and drops all three threads. Enabling starts nothing here: threads
     * restart on the next execute, enqueueResults or setPaused.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            if (trendActionExecutorThread != null) {
                trendActionExecutorThread.interrupt();
                trendActionExecutorThread = null;
            }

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

    protected OkHttpClient createTrendsHttpClient() {
        return Http.createClient(false, true, true, false, true, 5000, 300000);
    }

    /**
     * Synchronized so that concurrent execute calls start at most one trend thread. A dead thread
     * is replaced. The trends client is created on the first trend action only.
     */
    private synchronized void startTrendActionExecutor() {
        if (!isEnabled) return;
        if (trendsHttpClient==null) {
            trendsHttpClient = createTrendsHttpClient();
        }
        if (trendActionExecutorThread == null || !trendActionExecutorThread.isAlive()) {
            // Unlike the main worker, this one does no timeout counting.
            trendActionExecutorThread = new Thread(new ActionWorker<Action, JsonObject>(this, trendsActionQueue, 1) {
                @Override
                public final JsonObject executeBatch(List<Action> actionBatch) {
                    return BaseCloudController.this.executeBatch(actionBatch);
                }

                @Override
                public final void deliverResults(List<Action> actionBatch, JsonObject response) {
                    BaseCloudController.this.enqueueResults(actionBatch, response);
                }

                @Override
                public final void rejectBatch(List<Action> batch) {
                    // Rejected batches are answered with cancelledObject through the same delivery
                    // path as real results.
                    BaseCloudController.this.enqueueResults(batch, cancelledObject);
                }
            });
            trendActionExecutorThread.setName("Climatix Client Trends Action Executor");
            trendActionExecutorThread.start();
        }
    }

    /**
     * Synchronized for the same single-thread reason as the trend executor.
     */
    private synchronized void startActionExecutor() {
        if (!isEnabled) return;
        if (actionExecutorThread == null || !actionExecutorThread.isAlive()) {
            actionExecutorThread = new Thread(new ActionWorker<Action, JsonObject>(this, actionQueue, QUERY_ID_CAPACITY) {
                @Override
                public final JsonObject executeBatch(List<Action> actionBatch) {
                    JsonObject response = BaseCloudController.this.executeBatch(actionBatch);
                    // This is an identity check against the sentinel. A new object with the same
                    // "error" text is not counted.
                    if (response == timeoutObject) {
                        timeoutsCount++;
                        try {
                            // With the default of 2, the first timeout only sets the count to 1.
                            // The second reaches 2 and triggers the offline check. Each later
                            // timeout triggers it again, because the count keeps rising until a
                            // non-timeout response arrives.
                            if (timeoutsCount >= BaseCloudController.this.getMaxTimeouts()) {
                                // Only the controller currently selected by its router marks the
                                // poller's MAC offline. A wrong cast or a null lookup throws, and
                                // the catch below logs it.
                                ControllerRouter router = (ControllerRouter) ControllerRegistry.getController(BaseCloudController.this.getId());
                                if (((GenericController) router.fastAccess).currentController == BaseCloudController.this) {
                                    ClimatixPoller poller = (ClimatixPoller) PollerDatabase.findPoller(BaseCloudController.this.getId());
                                    poller.markMacOffline();
                                    // Unpausing drops pending ReadActions from the main queue and
                                    // answers them as cancelled.
                                    BaseCloudController.this.setPaused(false);
                                }
                            }
                        }
                        catch (Exception e) {
                            AppLog.log(Level.ERROR, e);
                        }
                    }
                    else {
                        timeoutsCount = 0;
                    }
                    return response;
                }

                @Override
                public final void deliverResults(List<Action> actionBatch, JsonObject response) {
                    BaseCloudController.this.enqueueResults(actionBatch, response);
                }

                @Override
                public final void rejectBatch(List<Action> batch) {
                    BaseCloudController.this.enqueueResults(batch, cancelledObject);
                }
            });
            actionExecutorThread.setName("Climatix Client Action Executor");
            actionExecutorThread.start();
        }
    }

    protected int getMaxTimeouts() {
        return 2;
    }

    /**
     * Uses a 64 KB stack request. The thread only takes batches and calls deliverResults.
     */
    private synchronized void startResultDeliveryThread() {
        if (!isEnabled) return;
        if (resultDeliverThread == null || !resultDeliverThread.isAlive()) {
            resultDeliverThread = new Thread(null, new ResultDeliveryLoop(), "Climatix Client Result Delivering Thread", 64 * 1024L);
            resultDeliverThread.start();
        }
    }

    /**
     * Both branches answer asynchronously through the result queue, except a disabled non-demo
     * controller, which answers on the caller's thread.
     */
    @Override
    public void execute(eu.ixmero.ft12.Action action) {
        // Demo version
        if (getClimatixControllerInfo().hasDemoValues()) {
            if (action instanceof ReadAction) {
                final String valueString = getClimatixControllerInfo().demoValues.get(((ReadAction) action).getId());
                // A value wrapped in double underscores is treated as a device state, not a value.
                // For example, "__abc__" becomes "abc", which is parsed by Gson as a
                // DeviceErrorCode.
                if (valueString != null && valueString.startsWith("__") && valueString.endsWith("__")) {
                    final String jsonError = valueString.substring(2, valueString.length() - 2);
                    final DeviceErrorCode errorCode = GlobalContext.gson.fromJson(jsonError, DeviceErrorCode.class);

                    JsonPrimitive obj = null;
                    try {
                        // A null errorCode throws here. The catch leaves obj null, which gives
                        // deserializationErrorObject.
                        obj = new JsonPrimitive(errorCode.numVal);
                    } catch (Exception e) {
                        AppLog.error("Can't parse demo error value: " + jsonError, e);
                    }
                    if (obj == null) {
                        enqueueResults(Collections.singletonList((Action) action), deserializationErrorObject);
                    } else {
                        final JsonObject response = new JsonObject();
                        // The response is shaped like a real one, with the id only under "states",
                        // so ResponseMapper gives it a null value and the parsed state.
                        response.add("values", new JsonObject());
                        response.add("states", new JsonObject());
                        response.getAsJsonObject("states").add(((ReadAction) action).getId(), obj);
                        enqueueResults(Collections.singletonList((Action) action), response);
                    }
                } else {
                    JsonElement element = null;
                    try {
                        // A missing id gives a null string, so Gson yields null and the action
                        // gets deserializationErrorObject.
                        element = GlobalContext.gson.fromJson(valueString, JsonElement.class);
                    } catch (Exception e) {
                        try {
                            // Text that does not parse as JSON is retried wrapped in quotes, so it
                            // arrives as a JSON string.
                            element = GlobalContext.gson.fromJson("\"" + valueString + "\"", JsonElement.class);
                        } catch (Exception e1) {
                            AppLog.error("Can't parse demo value: " + valueString, e1);
                        }
                    }
                    if (element == null) {
                        enqueueResults(Collections.singletonList((Action) action), deserializationErrorObject);
                    } else {
                        final JsonObject response = new JsonObject();
                        response.add("values", new JsonObject());
                        response.getAsJsonObject("values").add(((ReadAction) action).getId(), element);
                        enqueueResults(Collections.singletonList((Action) action), response);
                    }
                }
            } else if (action instanceof WriteAction) {
                // Writes update the demo map, so a later read returns the written value. The empty
                // response means success with no values.
                getClimatixControllerInfo().demoValues.put(((WriteAction) action).getId(), ((WriteAction) action).value);
                enqueueResults(Collections.singletonList((Action) action), new JsonObject());
            } else if (action instanceof EmptyAction) {
                enqueueResults(Collections.singletonList((Action) action), new JsonObject());
            } else {
                // Any other action type, such as a trend read, is cancelled in demo mode.
                enqueueResults(Collections.singletonList((Action) action), cancelledObject);
            }
        } else {
            if (!isEnabled) {
                // Delivered directly on the caller's thread, bypassing the result queue.
                action.deliverResult(new ActionResult(JsonErrorCode.UNAUTHORIZED));
                return;
            }
            if (action instanceof ReadTrendAction) {
                startTrendActionExecutor();
                // Enqueued under mutex, the lock setPaused holds while draining. An action
                // therefore lands either before the drain or after it.
                synchronized (mutex) {
                    trendsActionQueue.enqueue((Action) action);
                }
            } else if (action instanceof Action) {
                startActionExecutor();
                synchronized (mutex) {
                    actionQueue.enqueue((Action) action);
                }
            }
        }
    }

    /**
     * Starts the delivery thread if it is not running. If interrupted, it logs and drops this
     * batch, so its actions receive no result.
     */
    private void enqueueResults(List<Action> actions, JsonObject response) {
        startResultDeliveryThread();
        try {
            resultQueue.put(new RequestBatch(actions, response));
        } catch (InterruptedException e) {
            AppLog.error("Adding results interrupted", e);
        }
    }

    /**
     * Pausing removes every non-EmptyAction from the main queue and all trend actions, then
     * cancels client calls. Unpausing removes only ReadActions. Everything removed is answered as
     * one batch with cancelledObject.
     */
    @Override
    public void setPaused(boolean paused) {
        synchronized (mutex) {
            startResultDeliveryThread();
            try {
                List<Action> pausedActions;
                if (paused) {
                    pausedActions = new ArrayList<>();
                    // The queue's monitor is held while iterating and removing.
                    synchronized (actionQueue) {
                        Iterator<Action> it = actionQueue.iterator();
                        while (it.hasNext()) {
                            Action action = it.next();
                            if (!(action instanceof EmptyAction)) {
                                pausedActions.add(action);
                                it.remove();
                            }
                        }
                    }
                    pausedActions.addAll(trendsActionQueue.drainAll());
                    // Cancelling runs on TaskRunner, not while this method holds mutex.
                    if (httpClient != null) {
                        TaskRunner.execute(ClearHttpClientTask.create(this));
                    }
                    if (trendsHttpClient != null) {
                        TaskRunner.execute(ClearTrendsHttpClientTask.create(this));
                    }
                } else {
                    pausedActions = new ArrayList<>();
                    synchronized (actionQueue) {
                        Iterator<Action> it = actionQueue.iterator();
                        while (it.hasNext()) {
                            Action action = it.next();
                            if (action instanceof ReadAction) {
                                pausedActions.add(action);
                                it.remove();
                            }
                        }
                    }
                }
                if (!pausedActions.isEmpty()) {
                    resultQueue.add(new RequestBatch(pausedActions, cancelledObject));
                }
            } catch (Exception e) {
                AppLog.error("Pausing interrupted", e);
            }
        }
    }

    @Override
    public eu.ixmero.ft12.Action<?> createDummyAction() {
        return new EmptyAction();
    }

    @Override
    public void setAuthentication(AuthState state) {
        // Cancels calls on the main client only on the transition from AUTHENTICATED to
        // NOT_AUTHENTICATED.
        synchronized (mutex) {
            if (getAuthentication() == AuthState.AUTHENTICATED && state == AuthState.NOT_AUTHENTICATED) {
                TaskRunner.execute(ClearHttpClientOnResumeTask.create(this));
            }
            super.setAuthentication(state);
        }
    }

    @Override
    public int getWeight() {
        // Counts only the main queue. Trend actions add no weight.
        return actionQueue.size();
    }

    /**
     * Loops while enabled. When setEnabled(false) interrupts it, take() throws, the batch stays
     * null, and the loop rechecks isEnabled and exits.
     */
    final class ResultDeliveryLoop implements Runnable {
        @Override
        public final void run() {
            while (isEnabled) {
                RequestBatch batch = null;
                try {
                    batch = resultQueue.take();
                } catch (InterruptedException e) {
                    AppLog.error("Waiting for results interrupted", e);
                }
                if (batch != null) {
                    BaseCloudController.this.deliverResults(batch.actions, batch.results);
                }
            }
        }
    }
}
