/*
 * Holds the settings of a schema widget: an image id plus string-keyed LruCache maps of visibility
 * rules, action rules and text overrides. initialize fills in missing maps and hooks every stored
 * rule set to one shared listener, so a change inside any rule set calls notifyChanged on the
 * widget. In studio mode it also registers a handler that prunes empty entries and keeps one
 * visibility entry for each action entry.
 */
package eu.ixmero.info.widgetinfo;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.generic.LruCache;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.info.ChangeType;
import eu.ixmero.info.InfoListener;
import eu.ixmero.info.Visibility;
import eu.ixmero.util.AppLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

@SuppressWarnings("NonSerializableFieldInSerializableClass")
public class AdvancedSchemaWidgetInfo extends WidgetInfo
{
	private static final long serialVersionUID = -1979265156797404044L;

	/**
	 * An observable list of ActionRule entries; once initialize has run, a change in any entry is
	 * fired again as a change of this list.
	 */
	@SuppressWarnings("serial")
	public static class ActionRules extends ObservableBase implements Serializable
	{
		public List<ActionRule> rules = new ArrayList<>();
		private transient Listener changeListener = h -> ObservableUtils.fireListeners(this);

		@Override
		public final void initialize()
		{
			// The listener is transient, and Java runs no field initializers when a Serializable
			// object is read back, so it is null after deserialization and must be rebuilt here.
			if (changeListener == null)
				changeListener = h -> ObservableUtils.fireListeners(this);

			// Only rules present in the list now are subscribed; rules added later are not
			// forwarded until initialize runs again.
			for (ActionRule rule : rules) {
				rule.initialize();
				ObservableUtils.addListener(rule, changeListener);
			}
		}

		@Override
		public final void addListener(Listener listener)
		{
			ObservableUtils.addListener(this, listener);
		}

		@Override
		public final void addListenerAndFire(Listener listener, boolean flag)
		{
			ObservableUtils.addListenerAndFire(this, listener, flag);
		}

		@Override
		public final void fireChanged()
		{
			ObservableUtils.fireListeners(this);
		}
	}
	
	/**
	 * A single action rule with Float X, Y, maxX and maxY values, a target string and an optional
	 * priority.
	 */
	@SuppressWarnings("serial")
	public static class ActionRule extends ObservableBase implements Serializable
	{
		public Float X, Y, maxX, maxY;
		public String target;
		private Integer priority;

		/**
		 * An unset priority reads as 0, so an unset rule and one with priority 0 give the same
		 * value.
		 */
		public final Integer getPriority() { return priority == null ? 0 : priority; }

		@Override
		public final void addListener(Listener listener)
		{
			ObservableUtils.addListener(this, listener);
		}

		@Override
		public final void addListenerAndFire(Listener listener, boolean flag)
		{
			ObservableUtils.addListenerAndFire(this, listener, flag);
		}

		@Override
		public final void fireChanged()
		{
			ObservableUtils.fireListeners(this);
		}
	}

	public String image;
	public LruCache<String, Visibility.Rules> visibilityRules;
	public LruCache<String, ActionRules> actionRules;
	public LruCache<String, String> textOverrides;
	/**
	 * Shared by every nested rule set; it is rebuilt in initialize because transient fields are
	 * null after deserialization.
	 */
	transient ObservableBase.Listener changeListener;

	@Override
	public final void initialize()
	{
		super.initialize();

		// The maps are created only when null, so existing contents are kept, and each existing
		// rule set is initialized and subscribed before the cleanup handler sees it.
		if (changeListener == null)
			changeListener = h -> notifyChanged();
		if (visibilityRules == null)
			visibilityRules = new LruCache<>();
		if (actionRules == null)
			actionRules = new LruCache<>();
		if (textOverrides == null)
			textOverrides = new LruCache<>();

		for (Visibility.Rules rule : visibilityRules.values()) {
			rule.initialize();
			ObservableUtils.addListener(rule, changeListener);
		}

		for (ActionRules rule: actionRules.values()) {
			rule.initialize();
			ObservableUtils.addListener(rule, changeListener);
		}


		// Example: actionRules {a: [r1], b: []} and visibilityRules {} become actionRules {a:
		// [r1]} and visibilityRules {a: new Rules}, with changed set to true.
		final InfoListener listener = InfoListener.fromHandlers((iri, ct) -> {
		// Remove all empty text overrides and empty action rules
			boolean changed = false;
			Iterator<Map.Entry<String, String>>  it1 = textOverrides.entrySet().iterator();
			while (it1.hasNext()) {
				Map.Entry<String, String> e1 = it1.next();
				if (e1.getValue() == null || e1.getValue().isEmpty()) {
					changed = true;
					it1.remove();
				}
			}

			// Create item in visibilityRules for every item in actionRules
			Iterator<Map.Entry<String, ActionRules>>    it2 = actionRules.entrySet().iterator();
			while (it2.hasNext()) {
				Map.Entry<String, ActionRules> e2 = it2.next();
				if (Collections.unmodifiableList(e2.getValue().rules).isEmpty()) {
				// Remove empty action rule
					it2.remove();
					changed = true;
				} else if (visibilityRules.get(e2.getKey()) == null) {
				// Create visibility rule for action
					String layerId = e2.getKey();
					// A null key only logs a warning and adds nothing, but the change flag is
					// still set.
					if (layerId == null)
						AppLog.log(Level.WARN, "Layer ID is null");
					else if (visibilityRules.get(layerId) == null) {
						Visibility.Rules rules = new Visibility.Rules();
						ObservableUtils.addListener(rules, changeListener);
						visibilityRules.put(layerId, rules);
					}
					changed = true;
				}
			}

			// Remove empty visibility rules which are not hidden by default and not needed for actionRules
			Iterator<Map.Entry<String, Visibility.Rules>> it3 = visibilityRules.entrySet().iterator();
			while (it3.hasNext()) {
				Map.Entry<String, Visibility.Rules> e3 = it3.next();
				// A visibility entry survives if it has rules, is hidden by default, or has an
				// action entry under the same key, so entries created by the pass above are never
				// removed here.
				if ( !Collections.unmodifiableList(e3.getValue().rules).isEmpty() )
					continue;
				else if ( e3.getValue().isDefaultHidden() )
					continue;
				else if ( actionRules.get(e3.getKey()) != null )
					continue;
				else {
					it3.remove();
					changed = true;
				}
			}

			// Listeners are notified once, after all three passes, rather than once for each
			// removal.
			if (changed)
				notifyChanged();
		}, i -> {});

		// Outside studio mode no cleanup happens; inside it, the handler runs once on the current
		// data before it is subscribed to later changes.
		if (GlobalContext.isStudio) {
			listener.onChanged(this, ChangeType.GENERAL);
			addListener(listener);
		}
	}

	@Override
	public final Collection<String> getReferencedIds()
	{
		// Keeps the superclass ids in their order, drops duplicates and appends the image id,
		// which may be null.
		final Set<String> res = new LinkedHashSet<>(super.getReferencedIds());
		res.add(image);
		return res;
	}

	@SuppressWarnings("unused")
	protected AdvancedSchemaWidgetInfo()
	{
		super(null);
	}
}
