/*
 * Settings of a links widget: an insertion-ordered set of LinkInfo items, each with a url. The
 * widget reports each item's icon as a referenced id and exposes its items through a read-only
 * iterator.
 */
package eu.ixmero.info.widgetinfo;

import eu.ixmero.info.Info;
import eu.ixmero.info.TopologyInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class LinksWidgetInfo extends WidgetInfo
{
	private static final long serialVersionUID = -138541328521388553L;

	public static boolean isHttpUrl(final String url)
	{
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public Set<LinkInfo> items = new LinkedHashSet<>();

	@Override
	public final Collection<String> getReferencedIds()
	{
		final Set<String> res = new LinkedHashSet<>(super.getReferencedIds());
		// Each item's icon is added, so several items sharing one icon give that id once.
		for (LinkInfo item : Collections.unmodifiableSet(items))
			res.add(item.icon);
		return res;
	}

	@Override
	public Iterator<Info> iterator()
	{
		// The iterator comes from an unmodifiable view, so calling remove on it throws
		// UnsupportedOperationException.
		return Collections.<Info>unmodifiableSet(items).iterator();
	}

	@SuppressWarnings("serial")
	public static class LinkInfo extends TopologyInfo
	{
		private static final long serialVersionUID = -7941270608327086509L;

		/**
		 * Can only be read from outside through getUrl.
		 */
		protected String url;

		public final String getUrl() { return url; }

		@SuppressWarnings("unused")
		protected LinkInfo()
		{
			super(null);
		}
	}

	@SuppressWarnings("unused")
	protected LinksWidgetInfo()
	{
		super(null);
	}

}
