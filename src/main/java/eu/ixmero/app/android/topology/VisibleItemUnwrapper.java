package eu.ixmero.app.android.topology;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.widget.ShortcutWidget;

import org.apache.commons.collections4.Transformer;

/**
 * Resolves shortcut widgets to their targets. Returns null for a hidden
 * shortcut or a shortcut pointing to itself, so that it is left out of the layout.
 */
final class VisibleItemUnwrapper implements Transformer {

    private static final VisibleItemUnwrapper INSTANCE = new VisibleItemUnwrapper();

    private VisibleItemUnwrapper() {
        super();
    }

    public static Transformer instance() {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object transform(final Object item) {
        // Non-shortcut items pass through unchanged, visible or not; VisibleFilter removes hidden
        // ones afterwards.
        AbstractDevice unwrapped = (AbstractDevice) item;
        // Every shortcut along a chain must be visible, because the first hidden one drops the
        // item. A null target ends the loop and returns null.
        while(unwrapped instanceof ShortcutWidget) {
            if(unwrapped.isVisible()) {
                AbstractDevice target = ((ShortcutWidget)unwrapped).target;
                if(target == unwrapped) {
                    return null;
                }
                unwrapped = target;
            } else {
                return null;
            }
        }
        return unwrapped;
    }

}
