/*
 * Declares a single accessor that returns a list of binding descriptors.
 */
package eu.ixmero.info;

import eu.ixmero.binding.BindingInfo;

import java.util.List;

public interface BindingsInterface
{
    List<BindingInfo> getBindings();
}
