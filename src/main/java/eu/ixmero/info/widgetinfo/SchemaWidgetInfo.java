/*
 * Settings of a schema widget: a list of schemas, each with a picture resource, a map of buttons
 * keyed by string and default alpha, color and size for those buttons. initialize makes sure the
 * list exists, and getReferencedIds reports each schema's picture.
 */
package eu.ixmero.info.widgetinfo;

import eu.ixmero.generic.LruCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SchemaWidgetInfo extends WidgetInfo
{

	private static final long serialVersionUID = -1979265156797404044L;

	/**
	 * One button position with optional alpha, size and color overrides.
	 */
	public static class SchemaButtonInfo implements Cloneable, Serializable
	{
		public int x, y;
		public Integer alpha, size;
		public String color;

		@Override
		public Object clone()
		{
			return cloneButtonInfo();
		}

		private SchemaButtonInfo cloneButtonInfo()
		{
			SchemaButtonInfo info;
			// Object.clone makes a shallow copy; this class implements Cloneable, so the exception
			// cannot occur.
			try { info = (SchemaButtonInfo) super.clone(); }
			catch (CloneNotSupportedException e) { throw new AssertionError(); }
			return info;
		}
	}

	public static class Schema implements Serializable
	{
		private static final long serialVersionUID = -4875579564786440738L;

		public String pictureResource;
		public LruCache<String, SchemaButtonInfo> buttons;
		public Integer defaultAlpha;
		public String defaultColor;
		public Integer defaultSize;
		private String name;

		public Schema()
		{
			// A new schema has no buttons, alpha 100, size 16 and no default color.
			buttons = new LruCache<>();
			defaultAlpha = 100;
			defaultSize = 16;
		}

		@Override
		public String toString()
		{
			// Returns the name, which is null unless it has been set.
			return name;
		}
	}

	public List<Schema> schemas;

	@Override
	public final void initialize()
	{
		super.initialize();
		// A list that already exists is kept, so initialize can run more than once.
		if (schemas == null)
			schemas = new ArrayList<>();
	}

	@Override
	public final void notifyChanged()
	{
		super.notifyChanged();
	}

	@Override
	public final Collection<String> getReferencedIds()
	{
		final Set<String> res = new LinkedHashSet<>(super.getReferencedIds());
		// Needs schemas to be non-null, as after initialize; each picture resource is added once,
		// including null.
		for (Schema schema : Collections.unmodifiableList(schemas))
			res.add(schema.pictureResource);
		return res;
	}

	@SuppressWarnings("unused")
	protected SchemaWidgetInfo()
	{
		super(null);
	}
}
