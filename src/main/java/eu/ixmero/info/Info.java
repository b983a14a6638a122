/*
 * Base node of a serializable Info tree: each node gets a random UUID string as its id, and by
 * default it behaves as a leaf with no descendants or referenced ids. Containers override
 * iterator, which is how copy and regenerateIds reach every descendant.
 */
package eu.ixmero.info;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.log4j.Level;

public abstract class Info extends InfoRegistrator implements Serializable, Iterable<Info>
{
    private static final long serialVersionUID = -3430756891315702270L;
    
    private String uid;

    private transient boolean initialized = false;

    /**
     * initialize is overridable, so a subclass override runs here before that subclass's field
     * initializers and constructor body.
     */
    protected Info()
    {
        this.initialize();
    }

    @SuppressWarnings("unchecked")
    public final <T extends Info> T copy()
    {
        // The deep clone keeps the original ids, so the copy and all its descendants get new ones,
        // and then initialize restores transient state. Because the cast is unchecked, a wrong
        // target type fails at the caller's assignment.
        Info i = GlobalContext.cloner.deepClone(this);
        i.regenerateIds();
        i.initialize();
        return ((T) i);
    }

    @Override
    public void initialize()
    {
        // Runs from the constructor and again after deserialization or copy; each step only
        // fills what is still missing, so a repeated call changes nothing.
        super.initialize();
        if (this.uid == null)
            this.uid = UUID.randomUUID().toString();

        this.initialized = true;
    }

    public final String getUid()
    {
        // Covers an instance whose uid was never set; the freshly generated id is announced as a
        // change.
        if (uid == null)
        {
            AppLog.log(Level.WARN, "Generating UUID in getter");
            uid = UUID.randomUUID().toString();
            notifyChanged();
        }
        return uid;
    }

    public void setUid(String uid)
        { this.uid = uid; notifyChanged(); }

    public String getName()
        { return toString(); }

    public final void regenerateIds()
    {
        uid = UUID.randomUUID().toString();
        // Ids are written directly, so only one change notification fires, from this node.
        for (Iterator<Info> it = iterator(); it.hasNext(); )
            it.next().uid = UUID.randomUUID().toString();
        notifyChanged();
    }

    @Override
    public Iterator<Info> iterator()
    {
        return IteratorUtils.emptyIterator();
    }

    public Collection<String> getReferencedIds()
        { return Collections.emptyList(); }

    @Override
    public String toString()
    {
        return "[INFO] " + getUid();
    }

    public void refresh()
    {
        notifyChanged();
    }
}
