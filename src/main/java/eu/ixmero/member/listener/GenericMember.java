package eu.ixmero.member.listener;

import eu.ixmero.ft12.Action;
import eu.ixmero.ft12.Controller;
import eu.ixmero.member.action.ReadAction;
import eu.ixmero.member.action.WriteAction;
import eu.ixmero.info.controllerinfo.ControllerType;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A thread safe member identified by its jsonId in one controller.
 * You can attach any listener implementing {@link GenericMemberListener} that listens to events related
 * to this member (reads, writes and their results).
 *
 */
public final class GenericMember {

    /**
     * Attached listeners
     */
    public final transient Set<GenericMemberListener> listeners = new CopyOnWriteArraySet<>();
    private Controller controller;
    private String jsonId;

    /**
     * Package-private. GenericMemberDatabase.getMember creates one member per controller and
     * jsonId pair, so callers share its listeners.
     */
    GenericMember(Controller controller, String jsonId) {

        if (controller == null) {
            throw new RuntimeException("controller is null");
        }

        // Climatix controllers are refused; only other controller types can have generic members.
        if (ControllerType.CLIMATIX.equals(controller.getInfo().getControllerType())) {
            throw new RuntimeException("controller is not generic type");
        }

        if (jsonId == null || jsonId.isEmpty()) {
            throw new RuntimeException("jsonId is null or empty");
        }

        this.controller = controller;
        this.jsonId = jsonId;
    }

    /**
     * Call this function to read value with such jsonId from such controller. Result can be obtained from
     * this member by attaching a listener implementing {@link GenericMemberListener}.
     *
     * @param userDriven false for background worker, true for user driven priority
     * @param offline   forced read, sent as a special action that is let through before the controller
     *                  is authenticated (the MAC and signature checks)
     */
    public synchronized void read(boolean userDriven, boolean offline) {

        //first attach that this read has occurred
        for (GenericMemberListener l : listeners) {//here we are able to tell every listener about this event
            // This runs on the caller's thread while this member's lock is held, before the read
            // is dispatched.
            l.onBeforeRead();
        }

        ReadAction action = new ReadAction(jsonId);
        if (userDriven) {
            // User-driven reads get priority 2 instead of 1, still below writes.
            action.markHighPriority();
        }
        // The callback holds this member rather than a snapshot of its listeners. The result
        // reaches whichever listeners are attached when the callback runs.
        action.setSpecial(offline);
        action.callback = new ReadCallback(this);
        controller.execute(action);//delegate dispatching to controller
    }

    /**
     * Call this function to write value to jsonId in controller. When the write finishes, its result is passed
     * to all listeners.
     *
     * @param value    encoded value you are sending
     * @param senderID object that is giving you these values, you can use it to handle this event only for one listener
     */
    public synchronized void write(String value, Object senderID) {

        //first attach that this write has occurred
        for (GenericMemberListener l : listeners) {
            // This is called synchronously under this member's lock, before the write is
            // dispatched.
            l.onBeforeWrite();
        }

        Action action = new WriteAction(jsonId, value);
        // Value and senderID travel with the callback, so onWrite can report which write finished
        // and for whom.
        action.callback = new WriteCallback(this, value, senderID);//notify listeners when the write finishes
        controller.execute(action);//delegate dispatching to controller
    }

}
