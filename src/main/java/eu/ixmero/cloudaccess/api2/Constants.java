/*
 * Cloud log upload is enabled only when verbose, isCloud and localMode are all false.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.context.GlobalContext;

public class Constants
{
	public static final boolean CLOUD_LOGS_ENABLED = !GlobalContext.verbose && !GlobalContext.isCloud && !GlobalContext.localMode;
}
