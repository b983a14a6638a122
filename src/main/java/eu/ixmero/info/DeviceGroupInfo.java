/*
 * Models a group node in an Info tree: it owns an ordered child list, relays the children's change
 * notifications through one shared listener, and exposes layout settings whose unset values fall
 * back to defaults. initialize prunes the child list and subscribes each child. addChild and
 * addChildAt subscribe new children the same way. Lookup and refresh walk the subtree through
 * iterator, which is depth-first. refresh also clears the menu flag of any group that is not among
 * the floating screens.
 */
package eu.ixmero.info;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.iterators.IteratorChain;
import org.apache.commons.collections4.iterators.SingletonIterator;
import org.apache.log4j.Level;

public class DeviceGroupInfo extends TopologyInfo
{
    private static final long serialVersionUID = -7083818196517787424L;

    public enum ButtonSize
    {
        NORMAL("Normal"),
        MEDIUM("Medium (2/3)"),
        SMALL("Small (1/3)");

        private String string;

        ButtonSize(String string) { this.string = string; }

        @Override
        public String toString() { return string; }
    }

    public enum Orientation
    {
        VERTICAL("Vertical"),
        HORIZONTAL("Horizontal"),
        HORIZONTAL_IN_LANDSCAPE("Horizontal only in landscape mode");

        private String string;

        Orientation(String string) { this.string = string; }

        @Override
        public String toString() { return string; }
    }

    public enum Gravity
    {
        LEFT("Left"),
        RIGHT("Right"),
        CENTER_HORIZONTAL("Horizontally centered");

        private String string;

        Gravity(String string) { this.string = string; }

        @Override
        public String toString() { return string; }
    }

    /**
     * The getters below return these when the matching boxed field is null, so null always means
     * "use the default".
     */
    private static final ButtonSize defaultButtonSize = ButtonSize.NORMAL;
    private static final Orientation defaultOrientation = Orientation.VERTICAL;
    private static final Gravity defaultGravity = Gravity.LEFT;

    public String backgroundColor;
    private ButtonSize buttonSize;
    private Boolean isFlat;
    private Long padding;
    private Orientation orientation;
    private Double horizontalWeight;
    private Boolean isList;
    private Boolean isExpanded;
    private Boolean showInMenu;
    public Boolean showWhenEmpty;
    /**
     * Direct children in display order; nulls or repeated uids may sit here until initialize
     * prunes them.
     */
    public List<Info> children;

    /**
     * Transient, so it is null after deserialization until initialize builds a fresh one and
     * resubscribes the children.
     */
    public transient InfoListener listener; // for listening on children

    public DeviceGroupInfo(String uid)
        { super(uid); }

    @Override
    public final void initialize()
    {
        super.initialize();
        // Info's constructor calls initialize, so this can run before any child list exists.
        if (children == null)
            children = new ArrayList<>();
        // The first handler forwards a child's notification through this group's notifyListeners;
        // the second fires a MAPPING change on this group.
        listener = InfoListener.fromHandlers(
            (registrator, param) -> notifyListeners(registrator, param),
            registrator -> fireChange(ChangeType.MAPPING));
        // Nulls go first because the duplicate pass below calls getUid on every element.
        children.removeAll(Collections.singleton((Info) null));

        // remove children duplications
        Set<String> usedIds = new HashSet<>();
        // Keeps the first child for each uid, so children with uids a, b, a become a, b.
        for (Iterator<Info> it = children.iterator(); it.hasNext();)
        {
            Info info = it.next();
            if (usedIds.contains(info.getUid()))
                it.remove();
            else
                usedIds.add(info.getUid());
        }
        for (Info child : children)
        {
            if (child != null)
            {
                child.initialize();
                child.addListener(listener);
            }
        }
    }

    /**
     * An unset showHeader counts as shown; otherwise the inherited rule decides.
     */
    @Override
    public final boolean getShowHeader()
        { return showHeader == null || super.getShowHeader(); }

    public final boolean isFlat()
        { return isFlat == null ? false : isFlat; }

    public final void setFlat(Boolean isFlat)
    {
        this.isFlat = isFlat;
        notifyChanged();
    }

    public final boolean isList()
        { return isList != null && isList; }

    public final void setList(Boolean isList)
    {
        this.isList = isList;
        notifyChanged();
    }

    public final void setExpanded(Boolean isExpanded)
    {
        this.isExpanded = isExpanded;
        notifyChanged();
    }

    public final boolean isShowInMenu()
        { return showInMenu != null ? showInMenu : false; }

    /**
     * True when this group is one of the DeviceGroupInfo children of the theme store's floating
     * screens.
     */
    public final boolean isFloating()
        { return GlobalContext.themeStore.floatingScreens.getChildrenOfType(DeviceGroupInfo.class).contains(this); }

    public final Boolean isShowWhenEmpty()
        { return showWhenEmpty == null ? false : showWhenEmpty; }

    public final long getPadding()
        { return padding == null ? 0 : padding; }

    public final ButtonSize getButtonSize()
        { return buttonSize == null ? defaultButtonSize : buttonSize; }

    public final Orientation getOrientation()
        { return orientation == null ? defaultOrientation : orientation; }

    /**
     * An unset weight reads as 1, which the ternary promotes so the result is the Double 1.0.
     */
    public final Double getHorizontalWeight()
        { return horizontalWeight == null ? 1 : horizontalWeight; }

    /**
     * Returns this group for its own uid. Otherwise it returns the first match in depth-first
     * order over all descendants, or null when nothing matches or uid is null.
     */
    public final Info findChildById(String uid)
    {
        if (uid == null)
        {
            return null;
        }
        if (uid.equals(getUid()))
        {
            return this;
        }
        return IteratorUtils.find(iterator(), (Predicate<Info>) it -> uid.equals(it.getUid()));
    }

    /**
     * Looks only at direct children, and isAssignableFrom lets subclasses of type match; the
     * returned list is a read-only snapshot.
     */
    public final <T extends Info> List<T> getChildrenOfType(Class<T> type)
    {
        List<T> result = new ArrayList<>();
        for (Info child : children)
            if (type.isAssignableFrom(child.getClass()))
                result.add(type.cast(child));
        return Collections.unmodifiableList(result);
    }

    /**
     * Applies the same filter over the whole subtree from iterator, which never yields this group
     * itself.
     */
    public final <T> List<T> findAllOfType(Class<T> type)
    {
        List<T> result = new ArrayList<>();
        for (Info info : this)
            if (type.isAssignableFrom(info.getClass()))
                result.add(type.cast(info));
        return Collections.unmodifiableList(result);
    }

    /**
     * A null child is logged and ignored. The uid is not checked, so a repeated child stays until
     * the next initialize.
     */
    public final void addChild(Info info)
    {
        if (info == null)
        {
            AppLog.log(Level.WARN, "Adding null child");
            return;
        }
        children.add(info);
        info.addListener(listener);
        info.refresh();
        notifyChanged();
    }

    public final void addChildAt(Info info, int pos)
    {
        if (info == null)
        {
            AppLog.log(Level.WARN, "Adding null child");
            return;
        }
        // A pos outside 0..size throws IndexOutOfBoundsException before the child is subscribed or
        // refreshed.
        children.add(pos, info);
        info.addListener(listener);
        info.refresh();
        notifyChanged();
    }

    @Override
    public final void refresh()
    {
        super.refresh();
        try
        {
            // Walks every descendant, and each nested group also refreshes its own subtree, so
            // with A holding B holding C, refreshing A refreshes C twice.
            for (Info info : this)
            {
                try
                {
                    info.refresh();
                }
                catch (Exception e)
                {
                    AppLog.log(Level.WARN, "Refreshing child " + info.getUid() + " failed: " + e);
                }
            }

            // A group that is not among the floating screens' group children loses its menu flag,
            // and the change is announced. A failing child refresh is logged and the rest continue.
            if (GlobalContext.themeStore != null && GlobalContext.themeStore.floatingScreens != null &&
                    !GlobalContext.themeStore.floatingScreens.getChildrenOfType(DeviceGroupInfo.class).contains(this) &&
                    isShowInMenu())
            {
                showInMenu = false;
                notifyChanged();
            }
        }
        catch (Exception e)
        {
            AppLog.log(Level.WARN, "Refreshing group " + getUid() + " failed: " + e);
        }
    }

    @Override
    public Iterator<Info> iterator()
    {
        // Builds a pre-order chain in which each non-null child is followed by its own subtree, so
        // children B and C, with B holding D, yield B, D, C.
        IteratorChain<Info> mit = new IteratorChain<>();
        if (children != null)
        {
            for (Info child : children)
            {
                if (child != null)
                {
                    mit.addIterator(new SingletonIterator<>(child));
                    mit.addIterator(child.iterator());
                }
            }
        }
        return mit;
    }

    @Override
    public final boolean isSwitchable()
        { return true; }

    @Override
    public String toString()
        { return "[GROUP] " + name; }
}
