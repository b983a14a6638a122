/*
 * Stops a cloud logger by discarding its buffered lines and then cancelling its timer, so
 * scheduled upload runs never execute.
 */
package eu.ixmero.util;

public final class CloudLoggerShutdown implements Runnable {
	private final AppLog.AbstractCloudLogger cloudLogger;

	@Override
	public final void run() {
		AppLog.AbstractCloudLogger cloudLogger = this.cloudLogger;
		cloudLogger.clearBuffer();
		cloudLogger.processingTimer.cancel();

	}

	private CloudLoggerShutdown(AppLog.AbstractCloudLogger cloudLogger) {
		this.cloudLogger = cloudLogger;
	}

	public static Runnable create(AppLog.AbstractCloudLogger cloudLogger) {
		return new CloudLoggerShutdown(cloudLogger);
	}
}
