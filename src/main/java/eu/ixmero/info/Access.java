package eu.ixmero.info;

/**
 * Permission of a role on a secured info. Stored by name in the config JSON; DEFAULT falls back
 * to the role's default access (or the not-logged-in access).
 */
public enum Access {
	DEFAULT,
	NONE,
	READ_ONLY,
	READ_WRITE
}
