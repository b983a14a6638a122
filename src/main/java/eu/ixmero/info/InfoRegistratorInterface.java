/*
 * Marker interface with no members; it is the type that listeners receive as the changed object.
 */
package eu.ixmero.info;

public interface InfoRegistratorInterface {
}
