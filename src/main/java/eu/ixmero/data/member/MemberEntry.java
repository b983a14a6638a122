/*
 * Ties one id on one controller to a set of listeners, sending read and write actions to that
 * controller and reporting the start and completion of each to every listener.
 */
package eu.ixmero.data.member;

import eu.ixmero.ft12.Action;
import eu.ixmero.ft12.Controller;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.climatix.json.ClimatixJSON;
import eu.ixmero.data.action.ReadAction;
import eu.ixmero.data.action.WriteAction;
import eu.ixmero.controller.action.cloud.CloudGateway;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MemberEntry {

    /**
     * The listeners associated with this entry.
     */
    public final transient Set<MemberListener> listeners = new CopyOnWriteArraySet<>();
    private Controller controller;
    private String jsonId;

    MemberEntry(Controller controller, String jsonId) {
        // Only ControllerRouter or CloudGateway controllers are accepted; anything else, null
        // included, throws, and so does a null or empty id.
        if (controller instanceof ControllerRouter || controller instanceof CloudGateway) {
            if (jsonId == null || jsonId.isEmpty()) {
                throw new RuntimeException("jsonId is null or empty");
            }
            this.controller = controller;
            this.jsonId = jsonId;
        } else {
            throw new RuntimeException("controller is null or wrong type: " + controller);
        }
    }

    /**
     * Send a read request to the controller
     */
    public final synchronized void requestRead(boolean bypassQueue, boolean force) {
        // Listeners hear of the start before the action is handed over; the set iterates over a
        // snapshot, so listeners added or removed during a callback don't disturb the loop.
        for (final MemberListener listener : listeners) {
            listener.onReadStarted();
        }
        final ReadAction action = new ReadAction(jsonId);
        if (bypassQueue) {
            // Priority goes from 1 to 2.
            action.raisePriority();
        }
        action.setSpecial(force);
        action.callback = obj -> {
            final ClimatixJSON json = obj;
            for (final MemberListener listener : listeners) {
                listener.onReadComplete(json);
            }
            return null;
        };
        controller.execute(action);
    }

    /**
     * Send a write request to the controller
     *
     * @param value  value to write
     * @param caller object passed on to the listeners
     */
    public final synchronized void requestWrite(String value, Object caller) {
        for (final MemberListener listener : listeners) {
            listener.onWriteStarted();
        }
        final Action action = new WriteAction(jsonId, value);
        // value and caller are captured so completion listeners can tell which write finished; a
        // null or empty value still goes to the controller, though its query is empty.
        action.callback = obj -> {
            final ClimatixJSON json = (ClimatixJSON) obj;
            for (final MemberListener listener : listeners) {
                listener.onWriteComplete(value, caller, json);
            }
            return null;
        };
        controller.execute(action);
    }
}
