/*
 * Base for Info objects with a name that is stored trimmed. A name change or a translate-flag
 * change is reported through notifyChanged.
 */
package eu.ixmero.info;

import eu.ixmero.util.AppLog;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Level;

public abstract class NamedInfo extends Info {
	private static final long serialVersionUID = -3430756991315712270L;
	public String name;
	public String nameOverrideTarget;
	private Boolean translateName;

	protected NamedInfo(String name) {
		// Trimming here keeps names set through the constructor in line with setName; a null name
		// stays null.
		this.name = name != null ? name.trim() : name;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		if (name == null) {
			AppLog.log(Level.WARN, "Setting null name");
			return;
		}

		name = name.trim();

		// Compares after trimming, so setting " Pump " when the name is already "Pump" sends no
		// change event.
		if (!ObjectUtils.equals(this.name, name)) {
			this.name = name;
			notifyChanged();
		}
	}

	public final boolean isTranslateName() {
		// An unset flag counts as true, so names are translated unless the flag is explicitly set
		// to false.
		return translateName == null || translateName;
	}

	public final void setTranslateName(Boolean translateName) {
		// Notifies even when the value is the same as before.
		this.translateName = translateName;
		notifyChanged();
	}

	@Override
	public String toString() {
		return name != null ? name : super.toString();
	}
}
