package eu.ixmero.member.listener;

import eu.ixmero.controller.action.cloud.ActionResult;
import eu.ixmero.generic.Mapper;

/**
 * Passes a finished read's result to onResult on every listener attached at that moment. It always
 * returns null.
 */
final class ReadCallback implements Mapper {

    private final GenericMember member;

    ReadCallback(GenericMember member) {
        this.member = member;
    }

    @Override
    public Object map(Object arg) {
        // The argument must be an ActionResult; anything else throws ClassCastException.
        ActionResult result = (ActionResult) arg;
        for (GenericMemberListener l : member.listeners) {//here we are able to tell every listener about this event
            l.onResult(result);
        }

        return null;
    }
}
