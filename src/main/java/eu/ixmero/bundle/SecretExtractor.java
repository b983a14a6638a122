/*
 * Stateless singleton Transformer that turns each input object into the secret field it holds as a
 * SecuredInfo.
 */
package eu.ixmero.bundle;

import eu.ixmero.info.SecuredInfo;
import eu.ixmero.info.TopologyInfo;

import org.apache.commons.collections4.Transformer;

final class SecretExtractor implements Transformer {

	private static final SecretExtractor instance = new SecretExtractor();

	private SecretExtractor() {
	}

	@Override
	public final Object transform(Object obj) {

		// A non-SecuredInfo input throws ClassCastException, and a null input throws
		// NullPointerException when the field is read.
		return ((SecuredInfo) (TopologyInfo) obj).secret;
	}

	public static Transformer getInstance() {

		return instance;
	}

}
