/*
 * Callback that takes one value of type T and returns nothing.
 */
package eu.ixmero.functional;

public interface Consumer<T> {
	void accept(T t);
}
