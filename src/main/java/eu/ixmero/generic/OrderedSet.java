package eu.ixmero.generic;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * <p>Set that keeps insertion order (a {@link LinkedHashSet}).</p>
 */
public final class OrderedSet<K> extends LinkedHashSet<K>{
	private static final long serialVersionUID = 1L;

	public OrderedSet() {
		super();
	}
	
	/**
	 * Copies other, keeping its iteration order.
	 */
	public OrderedSet(Collection<? extends K> other) {
		super(other);
	}
}
