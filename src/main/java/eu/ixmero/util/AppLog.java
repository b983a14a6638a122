/*
 * Central static logger. A static initializer configures log4j once: on Android it attaches a
 * log-cat appender to the root logger, and elsewhere it attaches a single console appender. It
 * then sets the app logger's level from GlobalContext and may start cloud logging. Every log call
 * goes to the log4j logger, or to stdout if there is none, and then to each registered LogSink
 * with the caller's stack frame attached. AbstractCloudLogger is a LogSink that buffers lines and
 * uploads them in batches on a timer thread, retrying after a delay when an upload throws.
 */
package eu.ixmero.util;

import eu.ixmero.cloudaccess.api2.CloudLog;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.cloudaccess.api2.Constants;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.generic.RunnableTimerTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

public class AppLog {
	/**
	 * With verbose on, the location shows the simple class name; otherwise it shows the source
	 * file name, e.g. "AppLog.java.info():140".
	 */
	private static final String consolePattern = "%d %-5p [%t in " + (GlobalContext.verbose ? "%C{1}" : "%F") + ".%M():%L] %m%n";
	/**
	 * Same location format without date and level, used as the log-cat pattern on Android.
	 */
	private static final String filePattern = "[%t in " + (GlobalContext.verbose ? "%C{1}" : "%F") + ".%M():%L] %m%n";
	/**
	 * In Studio the console appender writes to standard error instead of standard output.
	 */
	private static final String consoleStream = GlobalContext.isStudio ? "System.err" : "System.out";

	private static Logger logger;

	/**
	 * The LinkedHashSet keeps registration order and stores a sink added twice only once. All
	 * mutation and copying synchronize on the set itself.
	 */
	public static final Set<LogSink> sinks = new LinkedHashSet<>();

	static {
		if (GlobalContext.isAndroid()) {
			de.mindpipe.android.logging.log4j.LogConfigurator cfg = new de.mindpipe.android.logging.log4j.LogConfigurator();
			cfg.setRootLevel(Level.ALL);
			cfg.setUseLogCatAppender(true);
			cfg.setUseFileAppender(false);
			cfg.setLogCatPattern(filePattern);

			org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();

			// Reset happens before any appender is attached, so existing root appenders are
			// removed only when the configurator asks for it.
			final boolean overrideExisting = cfg.isResetConfiguration();

			if (overrideExisting) {
				LogManager.getLoggerRepository().resetConfiguration();
			}

			LogLog.setInternalDebugging(cfg.isInternalDebugging());

			if (cfg.isUseFileAppender()) {
				Logger pattern = Logger.getRootLogger();
				PatternLayout catAppender = new PatternLayout(cfg.getFilePattern());

				RollingFileAppender logFileName;
				try {
					logFileName = new RollingFileAppender(catAppender, cfg.getFileName());
				} catch (IOException e) {
					throw new RuntimeException("Exception configuring log system", e);
				}

				logFileName.setMaxBackupIndex(cfg.getMaxBackupSize());
				logFileName.setMaximumFileSize(cfg.getMaxFileSize());
				logFileName.setImmediateFlush(cfg.isImmediateFlush());
				pattern.addAppender(logFileName);
			}

			if (cfg.isUseLogCatAppender()) {
				Logger pattern = Logger.getRootLogger();
				PatternLayout catAppender = new PatternLayout(cfg.getLogCatPattern());
				de.mindpipe.android.logging.log4j.LogCatAppender appender = new de.mindpipe.android.logging.log4j.LogCatAppender(catAppender);
				pattern.addAppender(appender);
			}

			// The root level comes from setRootLevel above; the app logger's own level is set
			// after this branch.
			root.setLevel(cfg.getRootLevel());

			// A child of the root logger, so it inherits the log-cat appender.
			logger = org.apache.log4j.Logger.getLogger("eu.ixmero.app");
		} else {
			// Root gets a single console appender, and the app logger "eu.ixmero" inherits it.
			BasicConfigurator.configure(new ConsoleAppender(new EnhancedPatternLayout(consolePattern), consoleStream));
			logger = Logger.getLogger("eu.ixmero");
		}

		// Disabled means OFF even in verbose mode. Otherwise verbose selects ALL and release
		// selects INFO, so DEBUG and TRACE lines are dropped in release.
		logger.setLevel(!GlobalContext.enabled ? Level.OFF : GlobalContext.verbose ? Level.ALL : Level.INFO);

		// These calls run during class initialization after logger is set; findCallSite reports
		// their site as "<clinit>".
		info("Logging started");

		if (Constants.CLOUD_LOGS_ENABLED) {
			info("Starting cloud logging");
			CloudLogs.start();
		}
		info("Version: " + "v2.23.6" + " " + (GlobalContext.verbose ? "DEBUG" : "RELEASE"));
	}

	public static void addSink(LogSink sink) {
		// Locked on the set so that log() never copies it mid-update.
		synchronized (sinks) {
			sinks.add(sink);
		}
	}

	public static void log(Level level, String message) {
		log(level, message, null);
	}

	/**
	 * A Throwable is logged with the fixed message "Exception" plus its trace. Any other object is
	 * serialized to JSON with the shared Gson instance.
	 */
	public static void log(Level level, Object object) {
		if (object instanceof Throwable) {
			log(level, "Exception", (Throwable) object);
		} else {
			log(level, GlobalContext.gson.toJson(object), null);
		}
	}

	/**
	 * Every other overload ends here. Passing AppLog's class name tells log4j where the wrapper
	 * ends, so %M and %L point at the caller rather than this method.
	 */
	public static void log(Level level, String message, Throwable throwable) {
		if (logger != null) {
			logger.log(AppLog.class.getName(), level, message, throwable);
		} else {
			// Fallback when logger is unset: the level and message go to stdout, then the trace
			// from formatThrowable.
			System.out.println(level + " " + message);
			if (throwable != null) {
				System.out.print(formatThrowable(throwable));
			}
		}

		if (sinks != null) {
			// Resolved once per call and shared by all sinks.
			LogCallSite callSite = findCallSite();
			List<LogSink> sinkSafeCopy;

			synchronized (sinks) {
				// Sinks run on a snapshot taken outside the lock, so a sink may call addSink or
				// log without deadlocking or hitting a ConcurrentModificationException.
				sinkSafeCopy = new ArrayList<>(sinks);
			}

			for (LogSink sink : sinkSafeCopy) {
				sink.log(level, message, throwable, callSite);
			}
		}
	}

	public static void info(String message) {
		log(Level.INFO, message, null);
	}

	public static void info(Object object) {
		log(Level.INFO, object);
	}

	public static void warn(String message) {
		log(Level.WARN, message, null);
	}

	public static void warn(Object object) {
		log(Level.WARN, object);
	}

	public static void warn(String message, Throwable throwable) {
		log(Level.WARN, message, throwable);
	}

	public static void error(String message) {
		log(Level.ERROR, message, null);
	}

	public static void error(Object object) {
		log(Level.ERROR, object);
	}

	public static void error(String message, Throwable throwable) {
		log(Level.ERROR, message, throwable);
	}

	public static void fatal(String message, Throwable throwable) {
		log(Level.FATAL, message, throwable);
	}

	/**
	 * Builds a compact trace: the simple class name and message, then frames as "in method()
	 * (File.java:line)", then causes appended recursively under "Caused by:". Null in, null out.
	 */
	public static String formatThrowable(Throwable throwable) {
		if (throwable == null) {
			return null;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(throwable.getClass().getSimpleName());
			if (throwable.getMessage() != null) {
				sb.append(": " + throwable.getMessage());
			}

			if (throwable.getStackTrace() != null) {
				StackTraceElement[] stackTrace = throwable.getStackTrace();
				int count = 0;

				for (StackTraceElement stackTraceElement : stackTrace) {
					++count;
					// Counting before the test means the 30th frame triggers "...", so at most 29
					// frames are printed.
					if (count >= 30) {
						sb.append("\n...");
						break;
					}

					sb.append("\nin " + stackTraceElement.getMethodName() + "()");
					sb.append(" (" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")");
				}
			}

			Throwable cause = throwable.getCause();
			// Each level adds at least two newlines, so the 100-newline cap ends the recursion
			// even for long cause chains.
			if (cause != null && cause != throwable) {
				sb.append("\nCaused by:\n");
				if (org.apache.commons.lang3.StringUtils.countMatches(sb.toString(), "\n") >= 100) {
					sb.append("...");
				} else {
					sb.append(formatThrowable(cause));
				}
			}
			return sb.toString();
		}
	}

	// Returns the first stack frame outside this class (or its static initializer)
	private static LogCallSite findCallSite() {
		// Frame 0 is findCallSite itself, then log, then any overload such as info. For Foo.bar
		// calling AppLog.info, the loop skips those three AppLog frames and returns Foo.bar.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		StackTraceElement[] frames = stack;
		int line = stack.length;

		for (int i = 0; i < line; ++i) {
			StackTraceElement element = frames[i];
			if (!element.getClassName().equals(AppLog.class.getName()) || element.getMethodName().equals("<clinit>")) {
				// The ".java" suffix is stripped, e.g. "Foo.java" becomes "Foo". An unknown file
				// stays null, and the line number is widened to Long.
				return new LogCallSite(element.getMethodName(), element.getClassName(), element.getFileName() != null ? element.getFileName().replace(".java", "") : null, (long) element.getLineNumber());
			}
		}

		return null;
	}

	/**
	 * Holds lines at or above minLevel and sends them through the subclass's upload() on a single
	 * Timer thread. processingRequested marks that a run is pending, and every buffer access holds
	 * this logger's monitor.
	 */
	public static abstract class AbstractCloudLogger implements LogSink {
		boolean processingRequested;
		int maxRequests;
		private int runInterval;
		int delayAfterUploadFail;
		private Level minLevel;
		Set<CloudLog> buffer;
		Timer processingTimer;
		Runnable processingRunnable;

		/**
		 * period becomes runInterval, the base delay of every scheduled run. The field values set
		 * first are replaced by the arguments at the end of the constructor.
		 */
		public AbstractCloudLogger(int period, int delayAfterUploadFail, int maxRequests, Level minLevel) {
			this.maxRequests = 1000;
			this.runInterval = 1000;
			this.delayAfterUploadFail = 10000;
			this.minLevel = Level.INFO;
			this.buffer = new LinkedHashSet<>();
			this.processingTimer = new Timer("Cloud logger");
			this.processingRunnable = new Runnable() {
				@Override
				public final synchronized void run() {
					List<CloudLog> logs;
					synchronized (AbstractCloudLogger.this) {
						// Nothing to send, so the pending flag is cleared and the next log()
						// schedules a fresh run.
						if (AbstractCloudLogger.this.buffer.isEmpty()) {
							AbstractCloudLogger.this.processingRequested = false;
							AbstractCloudLogger.this.scheduleProcessing(0);
							return;
						}

						logs = new ArrayList<>();
						for (CloudLog logLine : AbstractCloudLogger.this.buffer) {
							// Batch size cap, e.g. with maxRequests 1000 and 2500 lines buffered,
							// 1000 are sent now and 1500 are left for later runs.
							if (logs.size() == AbstractCloudLogger.this.maxRequests) {
								break;
							}

							logs.add(logLine);
						}
					}

					boolean success = false;
					try {
						AbstractCloudLogger.this.upload(logs);
						success = true;
					} catch (Exception exception) {
						new StringBuilder().append("Failed to process ").append(logs.size()).append(" log lines");
					}

					synchronized (AbstractCloudLogger.this) {
						AbstractCloudLogger.this.processingRequested = false;
						if (success) {
							// Removes only the uploaded lines, so lines added during the upload
							// stay and are sent by the next run.
							AbstractCloudLogger.this.buffer.removeAll(logs);
							AbstractCloudLogger.this.scheduleProcessing(0);
						} else {
							// The failed lines stay buffered, and the retry waits runInterval plus
							// delayAfterUploadFail, e.g. 1000 + 10000 ms.
							AbstractCloudLogger.this.scheduleProcessing(AbstractCloudLogger.this.delayAfterUploadFail);
						}

					}
				}
			};
			this.runInterval = period;
			this.delayAfterUploadFail = delayAfterUploadFail;
			this.maxRequests = maxRequests;
			this.minLevel = minLevel;
		}

		@Override
		public final void log(Level level, String message, Throwable throwable, LogCallSite callSite) {
			if (level != null) {
				if (level.isGreaterOrEqual(this.minLevel)) {
					CloudLog logLine = new CloudLog(level, System.currentTimeMillis(), message, throwable, callSite);
					synchronized (this) {
						this.buffer.add(logLine);
						// A run is scheduled only when none is pending, so a burst of lines shares
						// one timer task.
						if (!this.processingRequested) {
							this.scheduleProcessing(0);
						}

					}
				}
			}
		}

		protected abstract void upload(List<CloudLog> uploadList) throws IOException;

		/**
		 * No task is queued for an empty buffer, and in that case processingRequested is left
		 * unchanged.
		 */
		public final synchronized void scheduleProcessing(int delay) {
			if (!this.buffer.isEmpty()) {
				this.processingRequested = true;
				// The delay in ms is runInterval plus delay.
				this.processingTimer.schedule(new RunnableTimerTask(this.processingRunnable), this.runInterval + delay);
			}
		}

		public final synchronized void clearBuffer() {
			this.buffer.clear();
		}

		/**
		 * Sends one batch per attempt on a new thread, retrying while lines remain and attempt is
		 * at most 2, so starting at 0 allows three batches. The callback, which may be null, runs
		 * once the buffer is empty or the attempts are used up.
		 */
		public final synchronized void flush(/*@Nullable */Runnable callback, int attempt) {
			if (!this.buffer.isEmpty() && attempt <= 2) {
				this.processingRequested = true;
				Thread flushThread = new Thread(CloudLoggerFlushTask.create(this, callback, attempt), "Cloud logger sync flush");
				flushThread.start();
			} else if (callback != null) {
				callback.run();
			}

		}
	}

	/**
	 * Location of the code that called AppLog; file has no ".java" suffix, and line may be
	 * negative when unknown.
	 */
	public static final class LogCallSite {
		public String method;
		public String className;
		public String file;
		public Long line;

		public LogCallSite(String method, String className, String file, Long line) {
			this.method = method;
			this.className = className;
			this.file = file;
			this.line = line;
		}
	}

	/**
	 * Receives every line logged through AppLog, whatever the log4j level, on the calling thread.
	 */
	public interface LogSink {
		void log(Level level, String message, Throwable throwable, LogCallSite callSite);
	}
}
