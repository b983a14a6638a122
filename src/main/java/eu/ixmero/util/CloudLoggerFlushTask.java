/*
 * Runs one cloud-logger upload batch synchronously on the flush thread, then calls flush with the
 * next attempt number if lines remain, or runs the optional callback.
 */
package eu.ixmero.util;

final class CloudLoggerFlushTask implements Runnable {
	private final AppLog.AbstractCloudLogger cloudLogger;
	private final /*@Nullable */Runnable task;
	private final int attempt;

	@Override
	public final void run() {
		AppLog.AbstractCloudLogger cloudLogger = this.cloudLogger;
		Runnable task = this.task;
		int attempt = this.attempt;
		cloudLogger.processingRunnable.run();
		// The attempt limit is checked inside flush, not here.
		if (!cloudLogger.buffer.isEmpty()) {
			++attempt;
			cloudLogger.flush(task, attempt);

		} else {
			if (task != null) {
				task.run();
			}

		}
	}

	private CloudLoggerFlushTask(AppLog.AbstractCloudLogger cloudLogger, /*@Nullable */Runnable task, int attempt) {
		this.cloudLogger = cloudLogger;
		this.task = task;
		this.attempt = attempt;
	}

	public static Runnable create(AppLog.AbstractCloudLogger cloudLogger, Runnable task, int attempt) {
		return new CloudLoggerFlushTask(cloudLogger, task, attempt);
	}
}
