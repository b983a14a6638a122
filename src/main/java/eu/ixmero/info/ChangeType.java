package eu.ixmero.info;

/**
 * Kind of change an InfoRegistrator reports: GENERAL for any edit, MAPPING when the bindings
 * (controller addresses) of an info changed.
 */
public enum ChangeType {
	GENERAL,
	MAPPING
}
