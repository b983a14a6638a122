/*
 * Collections transformer that maps a CloudResource to its modified field; any other input type
 * fails the cast with a ClassCastException. One stateless shared instance is used.
 */
package eu.ixmero.app.android.managers;

import eu.ixmero.cloudaccess.api2.CloudResource;

import org.apache.commons.collections4.Transformer;

final class ModifiedTimeExtractor implements Transformer
{
	private static final ModifiedTimeExtractor INSTANCE = new ModifiedTimeExtractor();

	private ModifiedTimeExtractor()
	{
	}

	public static Transformer getInstance()
	{
		return INSTANCE;
	}

	@Override
	public final Object transform(final Object input)
	{
		return ((CloudResource) input).modified;
	}
}
