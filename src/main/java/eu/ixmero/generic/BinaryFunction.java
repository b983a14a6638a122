package eu.ixmero.generic;

/**
 * Function of two parameters.
 */
public interface BinaryFunction<R, P1,P2> {
	/**
	 * Combines two parameters of possibly different types into one result.
	 */
	public R apply(P1 param1, P2 param2);
}
