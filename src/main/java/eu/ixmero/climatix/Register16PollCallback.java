/*
 * Maps a completed poll read onto its register: the map argument is ignored, the result is taken
 * from the request, and a null result leaves the stored value and listeners untouched.
 */
package eu.ixmero.climatix;

import eu.ixmero.data.climatix.action.ReadAction;
import eu.ixmero.generic.Mapper;

final class Register16PollCallback implements Mapper {
	private final Register16 register16;
	private final ReadAction request;

	@Override
	public Object map(Object result) {
		Register16 register = register16;
		ReadAction request = this.request;
		
		Character value = request.getResult();
		if (value != null) {
			register.storeValue(value);
		}
		return null;
	}

	Register16PollCallback(Register16 register16, ReadAction request) {
		this.register16 = register16;
		this.request = request;
	}
}
