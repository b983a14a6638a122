/*
 * Singleton Commons Collections predicate that ConfigLoader uses to select screens still protected
 * by a per-screen secret.
 */
package eu.ixmero.bundle;

import eu.ixmero.info.TopologyInfo;

import org.apache.commons.collections4.Predicate;

/**
 * Accepts topology infos that have a non-empty secret
 */
final class SecretTopologyPredicate implements Predicate {
	private static final SecretTopologyPredicate instance = new SecretTopologyPredicate();

	private SecretTopologyPredicate() {}

	public static Predicate getInstance() {
		return instance;
	}

	@Override
	public final boolean evaluate(Object o) {
		// Input must be a TopologyInfo; anything else fails the cast.
		TopologyInfo topology = (TopologyInfo) o;
		return topology.secret != null && !topology.secret.isEmpty();
	}
}
