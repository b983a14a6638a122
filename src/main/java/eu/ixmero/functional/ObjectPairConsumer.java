package eu.ixmero.functional;

/**
 * Callback that receives two values and returns nothing.
 */
public interface ObjectPairConsumer<A, B> {
	void accept(A a, B b);
}
