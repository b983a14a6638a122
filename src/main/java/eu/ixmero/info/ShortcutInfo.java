/*
 * Topology entry with a target string, created with a null name.
 */
package eu.ixmero.info;

public class ShortcutInfo extends TopologyInfo {
	private static final long serialVersionUID = -3430766991425702230L;
	public String target;

	protected ShortcutInfo() {
		super(null);
	}
}
