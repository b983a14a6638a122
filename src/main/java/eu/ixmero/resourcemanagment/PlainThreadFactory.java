/*
 * Supplies one shared ThreadFactory whose threads take default settings from the creating thread;
 * ResourceCache uses it for its single-thread write executor.
 */
package eu.ixmero.resourcemanagment;

import java.util.concurrent.ThreadFactory;

final class PlainThreadFactory implements ThreadFactory {

	private static final PlainThreadFactory INSTANCE = 
			new PlainThreadFactory();
	
	private PlainThreadFactory() {}
	
	public static ThreadFactory get() {
		return INSTANCE;
	}
	
	@Override
	public final Thread newThread(final Runnable r) {
		Thread t = new Thread(r);
		return t;
	}

}
