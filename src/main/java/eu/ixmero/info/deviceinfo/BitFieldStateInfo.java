/*
 * A bit field state whose equality depends only on its exact class and its label. Two entries with
 * the same label, or both without one, are equal whatever their other fields. hashCode uses the
 * same label, which keeps it consistent with equals.
 */
package eu.ixmero.info.deviceinfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BitFieldStateInfo extends StateInfo {
	
	private static final long serialVersionUID = -6225371939859128892L;

	protected BitFieldStateInfo() {
		super((String)null);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		StateInfo other = (BitFieldStateInfo) obj;
		return new EqualsBuilder()
				.append(this.label, other.label)
				.isEquals();
	}
	
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
				.append(this.label)
				.toHashCode();
	}
}
