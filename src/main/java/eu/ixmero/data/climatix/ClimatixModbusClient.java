/*
 * Sends queued read and write actions through PlcData calls and hands the results back to the
 * actions. execute() puts actions on a bounded queue. The action executor thread groups them into
 * batches of one type, sends one request per batch, and puts each batch with its status on a
 * result queue. The result deliverer thread takes each pair and gives every action its value. A
 * push subscription feeds change notifications into the same result queue, and both worker threads
 * start lazily and are restarted if they have died.
 */
package eu.ixmero.data.climatix;

import eu.ixmero.cloudaccess.api2.PlcData;
import eu.ixmero.cloudaccess.api2.PlcDataChanges;
import eu.ixmero.cloudaccess.api2.PlcDataStatus;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Action;
import eu.ixmero.ft12.Controller;
import eu.ixmero.data.climatix.action.AllReadAction;
import eu.ixmero.data.climatix.action.BaseAction;
import eu.ixmero.data.climatix.action.ReadAction;
import eu.ixmero.data.climatix.action.WriteAction;
import eu.ixmero.generic.CountingBlockingQueue;
import eu.ixmero.info.controllerinfo.ConnectionType;
import eu.ixmero.info.controllerinfo.ControllerInfo;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;

public final class ClimatixModbusClient extends Controller {

    public ClimatixModbusClient(ControllerInfo info) {
        super(info);
        initialize();
        // Set only here; setAuthentication leaves it unchanged.
        authentification = AuthState.AUTHENTICATED;

        // Both queues hold at most 6000 entries; a full result queue makes put block the executor,
        // while push changes offered to it are dropped.
        actionQueue = new CountingBlockingQueue<>(6000);
        resultQueue = new LinkedBlockingQueue<>(6000);
    }

    /*========================================================*
     * START PUSH EXECUTOR
     *========================================================*/

    String cloudApId;
    PushSubscription pushActionExecutor = new PushSubscription();
    private Thread actionPushExecutorStarterThread;

    /**
     * Start a new Thread that subscribes the PushExecutor, retrying until it succeeds
     *
     * @param idsToListen the IDs that should be listened. Entry-key has to be the id-value
     */
    public final synchronized void startPushExecutor(Map<String, ReadAction> idsToListen) {
        // Interrupting the old starter ends its retry loop, so the new starter with the new id map
        // can take the subscription lock.
        if (actionPushExecutorStarterThread != null) {
            actionPushExecutorStarterThread.interrupt();
            actionPushExecutorStarterThread = null;
        }
        actionPushExecutorStarterThread = new Thread(PushExecutorStarter.create(this, idsToListen));
        actionPushExecutorStarterThread.start();
    }

    /*========================================================*
     * SUBMIT ACTIONS
     *========================================================*/

    final CountingBlockingQueue<BaseAction> actionQueue;
    final LinkedBlockingQueue<ExecutionResult> resultQueue;

    @Override
    public final void execute(Action action) {
        if (action instanceof BaseAction) {
            // The executor thread starts on the first submission, not in the constructor.
            ensureActionExecutorRunning();
            actionQueue.offerChecked((BaseAction) action, false);
        } else {
            // Other action types are dropped after logging, so this client never delivers a result
            // to them.
            AppLog.log(Level.WARN, "Submitting wrong action type");
        }
    }

    /*========================================================*
     * ACTION EXECUTOR Thread
     *========================================================*/

    private Thread actionExecutorThread;

    private synchronized void ensureActionExecutorRunning() {
        // Synchronized so concurrent callers can't start two executors; a thread that died from an
        // exception is replaced on the next submission.
        if (actionExecutorThread == null || !actionExecutorThread.isAlive()) {
            actionExecutorThread = new Thread(new ActionExecutor());
            actionExecutorThread.setName("Climatix Modbus Client Action Executor");
            actionExecutorThread.start();
        }
    }

    final class ActionExecutor implements Runnable {

        @Override
        public final void run() {
            while (true) {
                final List<BaseAction> actions = takeBatch();
                final PlcDataStatus status;
                // Only happens after takeBatch was interrupted; the empty batch still reaches the
                // deliverer, which has no action to notify.
                if (actions.isEmpty()) {
                    status = new PlcDataStatus(false, "Actions empty");
                } else if (actions.get(0) instanceof WriteAction) {
                    // The first action decides the request kind; takeBatch admits only actions of
                    // that action's type, so the rest match it.
                    Map<String, String> data = new HashMap<>(actions.size());
                    for (BaseAction a : actions) {
                        // AllReadAction is carried in the batch but left out of the request.
                        if (a instanceof AllReadAction) {
                            continue;
                        }
                        if (a instanceof WriteAction) {
                            // Request data maps each write's query to its value as a decimal
                            // string.
                            data.put(a.getQuery(), Integer.toString(((WriteAction) a).value));
                        }
                    }
                    status = PlcData.writePlcData(GlobalContext.token, cloudApId, "M1-S1", data);
                } else {
                    List<String> data = new ArrayList<>(actions.size());
                    for (BaseAction a : actions) {
                        if (a instanceof AllReadAction) {
                            continue;
                        }
                        data.add(a.getQuery());
                    }
                    // All queries go in one read request; the deliverer later looks up each
                    // action's query in the returned data.
                    status = PlcData.getPlcData(cloudApId, "M1-S1", data);
                }
                // Checked before each put, so a dead deliverer is replaced before results pile up.
                ensureResultDelivererRunning();
                try {
                    // put blocks while the result queue is full, which stalls the executor instead
                    // of losing the batch.
                    resultQueue.put(new ExecutionResult(actions, status));
                } catch (InterruptedException ex) {
                    AppLog.error("Adding results interrupted", ex);
                }
            }
        }

        private List<BaseAction> takeBatch() {
            try {
                // Blocks until an action arrives; that first action fixes the batch's type and
                // priority and joins the batch unconditionally.
                BaseAction action = actionQueue.take();
                int currentType = action.getActionType();
                int curPrio = action.getPriority();
                List<BaseAction> result = new ArrayList<>();
                result.add(action);
                // Gathers up to 200 actions, waiting at most 10 ms for each further one, so a
                // burst goes out together and a lone action waits only 10 ms.
                while (result.size() < 200) {
                    action = actionQueue.poll(10, TimeUnit.MILLISECONDS);
                    if (action == null) {
                        break;
                    }
                    // Same type: joins the batch when authenticated or marked special, otherwise
                    // gets an immediate failure result.
                    if (action.getActionType() == currentType) {
                        if (authentification == AuthState.AUTHENTICATED || action.special) {
                            result.add(action);
                        } else {
                            deliverFailure(action, new PlcDataStatus(false, "Not authentificated"));
                        }
                    } else if (action.getPriority() < curPrio) {
                        // Different type with a lower priority number: the gathered batch goes
                        // back to the queue and this action starts a new batch; for example, a
                        // batch at priority 3 meeting another type at priority 1 is requeued.
                        actionQueue.addAll(result);
                        currentType = action.getActionType();
                        curPrio = action.getPriority();
                        result = new ArrayList<>();
                        if (authentification == AuthState.AUTHENTICATED || action.special) {
                            result.add(action);
                        } else {
                            deliverFailure(action, new PlcDataStatus(false, "Not authentificated"));
                        }
                    } else {
                        // Different type at an equal or higher priority number: the action is
                        // requeued and the batch closes without it.
                        if (authentification == AuthState.AUTHENTICATED || action.special) {
                            actionQueue.add(action);
                        } else {
                            deliverFailure(action, new PlcDataStatus(false, "Not authentificated"));
                        }
                        break;
                    }
                }
                return Collections.unmodifiableList(result);
            } catch (InterruptedException ex) {
                AppLog.warn("Interrupted", ex);
                // An interrupt yields an empty batch instead of ending the thread.
                return Collections.emptyList();
            }
        }

        /**
         * Sends one rejected action to the deliverer as its own result entry, so it still receives
         * a result.
         */
        private void deliverFailure(BaseAction action, PlcDataStatus status) {
            ensureResultDelivererRunning();
            try {
                resultQueue.put(new ExecutionResult(Arrays.asList(action), status));
            } catch (InterruptedException ex) {
                AppLog.error("Adding results interrupted", ex);
            }
        }

    }

    /*========================================================*
     * RESULT DELIVERER Thread
     *========================================================*/

    private Thread resultDeliverThread;

    /**
     * Same lazy start-or-restart as the executor; called by the executor, by deliverFailure and by
     * the push listener.
     */
    synchronized void ensureResultDelivererRunning() {
        if (resultDeliverThread == null || !resultDeliverThread.isAlive()) {
            resultDeliverThread = new Thread(new ResultDeliverer());
            resultDeliverThread.setName("Climatix Mobus Client Result Delivering Thread");
            resultDeliverThread.start();
        }
    }

    final class ResultDeliverer implements Runnable {

        @Override
        public final void run() {
            while (true) {
                ExecutionResult rawResult = null;
                try {
                    // take blocks; an interrupt is logged and the loop waits again.
                    rawResult = resultQueue.take();
                } catch (InterruptedException ex) {
                    AppLog.error("Waiting for results interrupted", ex);
                }
                if (rawResult == null) {
                    continue;
                }
                List<BaseAction> actions = rawResult.actions;
                PlcDataStatus results = rawResult.results;
                for (BaseAction a : actions) {
                    if (a instanceof WriteAction) {
                        // A write gets back the value it wrote when the status reports success,
                        // otherwise null.
                        a.deliverResult(results.isSuccess() ? ((WriteAction) a).value : null);
                    } else {
                        // A missing status, status data or query makes the read deliver null.
                        if (results == null || results.data == null || a == null || a.getQuery() == null) {
                            a.deliverResult(null);
                        } else {
                            // Values are cast to Double under the action's query key, cut to a
                            // short and delivered as a char, so 21.7 becomes the char with code
                            // 21; an absent key delivers null.
                            Double value = (Double) results.data.get(a.getQuery());
                            a.deliverResult(value != null ? Character.valueOf((char) value.shortValue()) : null);
                        }
                    }
                }
            }
        }

    }

    /*========================================================*
     * OTHER STUFF
     *========================================================*/

    @Override
    public final Controller.AuthState getAuthentication() {
        return authentification;
    }

    Controller.AuthState authentification;

    @Override
    public final void initialize() {
        // Looks up the cloud id for this controller's uid; the read, write and subscribe calls all
        // use it.
        cloudApId = GlobalContext.storage.getCloudApId(getInfo().getUid());
    }

    @Override
    public final Action<?> createDummyAction() {
        // run() leaves AllReadAction out of requests, so this dummy takes no part in any request
        // sent.
        return new AllReadAction();
    }

    @Override
    public final void setConnectionType(ConnectionType type) {

    }

    @Override
    public final void setAuthentication(Controller.AuthState state) {

    }

    @Override
    public final void setPaused(boolean pause) {

    }

    /**
     * Storage object pairing the actions of the action executor with their result
     */
    final class ExecutionResult {

        List<BaseAction> actions;
        PlcDataStatus results;

        ExecutionResult(List<BaseAction> actions, PlcDataStatus results) {
            this.actions = actions;
            this.results = results;
        }

        /**
         * Used for push changes: wraps one read action with a status built from the change.
         */
        ExecutionResult(BaseAction action, PlcDataStatus results) {
            this.actions = new ArrayList<>(1);
            this.actions.add(action);
            this.results = results;
        }

    }

    /*========================================================*
     * PUSH SUBSCRIPTION
     *========================================================*/

    final class PushSubscription {

        /**
         * Current change subscription, null when none is running.
         */
        private PlcDataChanges changes;

        /**
         * Start registering changes for push notifications
         *
         * @param idsToListen the map containing the value ids as keys and a corresponding read action as value
         * @return returns true on success or when there is nothing to listen to, false otherwise
         */
        public final synchronized boolean subscribe(final Map<String, ReadAction> idsToListen) {
            // Any existing subscription is finished first, so this object holds at most one.
            if (changes != null) {
                stop();
            }
            if (idsToListen == null || idsToListen.isEmpty()) {
                // Nothing to listen to counts as success and leaves no subscription.
                return true;
            }
            // Subscribes to the map's keys; the listener below maps each changed key back to its
            // ReadAction.
            changes = PlcData.getPlcDataChanges(GlobalContext.token, cloudApId, "M1-S1", new ArrayList<>(idsToListen.keySet()));
            if (changes.isSuccess()) {
                changes.addListener(new PlcDataChanges.Listener() {
                    @Override
                    public final void onChange(PlcDataChanges.Change change) {
                        new StringBuilder("Change listener data @ ").append(change.time).append(": ").append(GlobalContext.gson.toJson(change.data));
                        ensureResultDelivererRunning();
                        // Each changed key that has a ReadAction gets its own result entry
                        // carrying the full change data; the deliverer looks up the action's query
                        // in that data, so a value arrives only when the query equals a changed
                        // key.
                        for (Map.Entry<String, Object> e : change.data.entrySet()) {
                            ReadAction action = idsToListen.get(e.getKey());
                            if (action != null) {
                                PlcDataStatus status = new PlcDataStatus(true, "OK", change.data, change.time);
                                ExecutionResult r = new ExecutionResult(action, status);
                                // offer drops the change when the result queue is full instead of
                                // blocking the push callback.
                                resultQueue.offer(r);
                            }
                        }
                    }


                    @Override
                    public final void onError(Exception ex) {
                        // On error the subscription is torn down and a new starter retries it
                        // every 2 seconds with the same ids.
                        stop();
                        startPushExecutor(idsToListen);
                    }
                });
                changes.start();
                return true;
            } else {
                return false;
            }
        }

        public final synchronized void stop() {
            if (changes != null) {
                changes.finish();
                changes = null;
            }
        }

    }

}
