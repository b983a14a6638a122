/*
 * One log entry in the shape uploaded to the cloud: level as text, time, message, formatted
 * throwable and call site.
 */
package eu.ixmero.cloudaccess.api2;

import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public class CloudLog
{
	public String level;
	public Long time;
	public String message;
	public String exception;
	public AppLog.LogCallSite source;
	
	public CloudLog(Level level, Long time, String message, Throwable e, AppLog.LogCallSite source)
	{
		// level must be non-null, since its toString is called.
		this.level = level.toString();
		this.time = time;
		this.message = message;
		this.exception = AppLog.formatThrowable(e);
		this.source = source;
	}
}
