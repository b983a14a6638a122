/*
 * Stateless shared transformer that maps a CloudResource to its toString, so that validate can
 * compare resources with config names; any other object throws ClassCastException.
 */
package eu.ixmero.bundle;

import eu.ixmero.cloudaccess.api2.CloudResource;

import org.apache.commons.collections4.Transformer;

final class ResourceStringTransformer implements Transformer {

    private static final ResourceStringTransformer instance = new ResourceStringTransformer();

    private ResourceStringTransformer() {
    }


    public static Transformer getInstance() {
        return instance;
    }

    @Override
    public final Object transform(Object o) {
        return ((CloudResource) o).toString();
    }
}
