/*
 * Base for actions over Character values: keeps the id that subclasses return as their query and a
 * settable special flag.
 */
package eu.ixmero.data.climatix.action;

import eu.ixmero.ft12.Action;

public abstract class BaseAction extends Action<Character> {
	
	protected String id;
	
	public boolean special = false;

	@Override
	public final boolean isSpecial() {
		return special;
	}

	@Override
	public final void setSpecial(boolean status) {
		special = status;
	}

}
