package eu.ixmero.generic;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values kept together. Equal when both values are equal, so pairs can be kept in sets.
 */
public class Pair<F, S> implements Serializable {
	private static final long serialVersionUID = 1L;

	public F first;
	public S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair<?, ?> p = (Pair<?, ?>) o;
		return Objects.equals(first, p.first) && Objects.equals(second, p.second);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(first) ^ Objects.hashCode(second);
	}
}
