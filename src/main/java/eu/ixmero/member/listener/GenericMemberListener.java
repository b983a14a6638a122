package eu.ixmero.member.listener;

import eu.ixmero.controller.action.cloud.ActionResult;

/**
 * Events for one GenericMember. onBeforeRead and onBeforeWrite run synchronously inside the
 * member's lock. onResult and onWrite run from the action's callback.
 */
public interface GenericMemberListener {

    /**
     * Fires immediately when user wants to obtain value of particular member.
     */
    void onBeforeRead();

    /**
     * Fires immediately when user wants to write a value to particular member.
     */
    void onBeforeWrite();

    /**
     * Fires when a read started by {@link GenericMember#read(boolean, boolean)} finished and its result came.
     * @param value result of the read
     */
    void onResult(ActionResult value);

    /**
     * Fires when a write started by {@link GenericMember#write(String, Object)} has finished, regardless of success.
     * @param value value you attempted to write
     * @param senderID object passed to {@link GenericMember#write(String, Object)}, you can use it to handle this event only for one listener
     * @param result result of the write
     */
    void onWrite(String value, Object senderID, ActionResult result);
}
