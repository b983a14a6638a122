/*
 * Declares one method that reports an integer priority for implementing types.
 */
package eu.ixmero.ft12;

public interface Prioritized {
    public int getPriority();
}
