/*
 * Supplies one shared ThreadFactory creating threads with inherited default settings, used by
 * ResourceCache's four-thread sync pool.
 */
package eu.ixmero.resourcemanagment;

import java.util.concurrent.ThreadFactory;

final class SimpleThreadFactory implements ThreadFactory {
	
	private static final SimpleThreadFactory INSTANCE = 
			new SimpleThreadFactory();
	
	private SimpleThreadFactory() {}
	
	public static ThreadFactory get() {
		return INSTANCE;
	}
	
	@Override
	public final Thread newThread(final Runnable runnable) {
		Thread t = new Thread(runnable);
		return t;
	}

}
