package eu.ixmero.member.listener;

import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.generic.Mapper;

/**
 * Reports a finished write to every listener attached when the callback runs. It always returns
 * null.
 */
final class WriteCallback implements Mapper {

    private final GenericMember member;
    /**
     * Holds the written value, not a name.
     */
    private final String name;
    private final Object object;

    WriteCallback(GenericMember member, String value, Object senderID) {
        this.member = member;
        this.name = value;
        this.object = senderID;
    }

    @Override
    public Object map(Object arg) {
        // The argument must be an ActionResult; anything else throws ClassCastException.
        ActionResult result = (ActionResult) arg;
        for (GenericMemberListener l : member.listeners) {//let every registered listener know about the write event
            l.onWrite(name, object, result);//tell every listener which value was written
        }

        return null;
    }
}
