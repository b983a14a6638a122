/*
 * Callback type for changes reported by InfoRegistrator objects, with two factories that wrap
 * functional handlers in a listener.
 */
package eu.ixmero.info;

import eu.ixmero.functional.Consumer;
import eu.ixmero.functional.ObjectPairConsumer;

public abstract class InfoListener {
    /**
     * Does nothing by default, so a subclass overrides only when it has to react.
     */
    public void onChanged(InfoRegistratorInterface info, ChangeType type) {}

    public static InfoListener fromConsumer(Consumer<InfoRegistratorInterface> onChange) {
        return new InfoListener() {
            @Override
            public final void onChanged(InfoRegistratorInterface info, ChangeType type) {
                // The change type is dropped here, so this consumer only learns which object
                // changed and not what kind of change it was.
                onChange.accept(info);
            }
        };
    }

    /**
     * Only onChange is wired into the listener. onDispose is taken as a parameter but no method in
     * the returned object calls it.
     */
    public static InfoListener fromHandlers(ObjectPairConsumer<InfoRegistratorInterface, ChangeType> onChange,
                                            Consumer<InfoRegistratorInterface> onDispose) {
        return new InfoListener() {
            @Override
            public final void onChanged(InfoRegistratorInterface info, ChangeType type) {
                onChange.accept(info, type);
            }
        };
    }
}
