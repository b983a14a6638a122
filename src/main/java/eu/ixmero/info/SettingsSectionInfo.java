/*
 * A settings section that holds child items. initialize() links each child to this section, so any
 * child's change is reported as a change of the section. iterator() walks all nested items.
 */
package eu.ixmero.info;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.iterators.IteratorChain;
import org.apache.commons.collections4.iterators.SingletonIterator;

public class SettingsSectionInfo extends SettingsItemInfo {
    public List<SettingsItemInfo> children;
    /**
     * Transient and created once in initialize(), so calling initialize() again reuses the same
     * listener and addListener's duplicate check stops it from being added twice.
     */
    private transient InfoListener changeListener;

    public SettingsSectionInfo(String name) {
        super(name);
    }

    @Override
    public final void initialize() {
        super.initialize();
        if (children == null)
            children = new ArrayList<>();

        if (changeListener == null) {
            // Forwards each child's change as a GENERAL change of this section, so changes bubble
            // up through nested sections.
            changeListener = InfoListener.fromConsumer(i -> notifyChanged());
        }

        // Nested sections are initialized recursively, so every child gets its own listener set,
        // and a child's change is passed on as a change of this section.
        for (SettingsItemInfo child : children) {
            child.initialize();
            child.addListener(changeListener);
        }
    }

    @Override
    public Iterator<Info> iterator() {
        // Walks depth-first in pre-order: each child is visited, then everything reached through
        // its own iterator. Null children are skipped.
        IteratorChain<Info> result = new IteratorChain<>();
        if (children != null) {
            for (Info i : children) {
                if (i != null) {
                    result.addIterator(new SingletonIterator<>(i));
                    result.addIterator(i.iterator());
                }
            }
        }

        return result;
    }
}
