package eu.ixmero.generic;

/**
 * Maps an object to a result.
 */
public interface Mapper<R,P> {
	/**
	 * map object p to result r and return it
	 */
	public R map(P p);
}
