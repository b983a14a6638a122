/*
 * Holds the throwable type that carries user feedback text into Crashlytics reports.
 */
package eu.ixmero.app.android.managers;

public final class Errors
{
	static final class FeedbackException extends Throwable
	{
		private static final long serialVersionUID = 1L;

		public FeedbackException(String message)
		{
			super(message);
		}
	}
}
