/*
 * Extends a state with a read id and a write id, both stored trimmed, and bases equality and
 * hashing on these two ids plus the label.
 */
package eu.ixmero.info.deviceinfo;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EnumStateInfo extends StateInfo {
	private static final long serialVersionUID = -6215371938859028892L;

	public String readId;
	public String writeId;
	
	
	public EnumStateInfo(String label) {
		super(label);
	}
	public EnumStateInfo(String read, String write, String label) {
		super(label);
		// Null ids stay null and other values are trimmed, so " 4 " is stored as "4".
		this.readId = read == null ? read : read.trim();
		this.writeId = write == null ? write : write.trim();
	}
	protected EnumStateInfo(EnumStateInfo org) {
		super(org);
		this.readId = org.readId;
		this.writeId = org.writeId;
	}
	/**
	 * Returns a new instance built by the copy constructor, which carries over both ids.
	 */
	public EnumStateInfo duplicate() {
		return new EnumStateInfo(this);
	}
	
	
	public final void setReadId(String readId) {
		if (readId != null) {
			readId = readId.trim();
		}
		// Listeners are notified only on a real change: setting " 4 " while the id is already "4"
		// fires nothing.
		if (!ObjectUtils.equals(this.readId, readId)) {
			this.readId = readId;
			notifyListeners();
		}
	}
	public final void setWriteId(String writeId) {
		if (writeId != null) {
			writeId = writeId.trim();
		}
		if (!ObjectUtils.equals(this.writeId, writeId)) {
			this.writeId = writeId;
			notifyListeners();
		}
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing getClass means an instance of a subclass is never equal to a plain
		// EnumStateInfo.
		if (obj == null || getClass() != obj.getClass())
			return false;

		EnumStateInfo that = (EnumStateInfo) obj;

		return new EqualsBuilder()
				.append(this.readId, that.readId)
				.append(this.writeId, that.writeId)
				.append(this.label, that.label)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal states hash alike.
		return new HashCodeBuilder()
				.append(readId)
				.append(writeId)
				.append(label)
				.toHashCode();
	}
}
