/*
 * Turns one input of type T into a result of type R.
 */
package eu.ixmero.functional;

public interface Function<T,R> {

	R apply(T in);
	
}
