/*
 * Commons Collections predicate for ResourceCache.getResource. It accepts an object whose
 * CloudResource toString() equals the given string, and the cast throws for any other type.
 */
package eu.ixmero.resourcemanagment;

import eu.ixmero.cloudaccess.api2.CloudResource;

import org.apache.commons.collections4.Predicate;

final class ResourceMatcher implements Predicate {
	
	private final String matching;
	
	private ResourceMatcher(final String matching) {
		this.matching = matching;
	}
	
	public static Predicate matching(final String resId) {
		return new ResourceMatcher(resId);
	}

	@Override
	public boolean evaluate(final Object object) {
		return ((CloudResource) object).toString().equals(matching);
	}

}
