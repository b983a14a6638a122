package eu.ixmero.generic;

/**
 * Implemented by objects whose refresh can be triggered from outside.
 */
public interface Refreshable {
	
	/**
	 * refresh the given object
	 */
	public void refresh();
}
