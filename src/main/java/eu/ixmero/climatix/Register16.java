/*
 * Holds the last 16-bit value read from a controller register and notifies listeners when a read
 * result arrives. submitRead sends a read at once, while createReadRequest only builds one for a
 * caller to run. Both attach a callback that hands the result to storeValue.
 */
package eu.ixmero.climatix;

import eu.ixmero.data.climatix.action.ReadAction;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.util.AppLog;
import org.apache.log4j.Level;

public final class Register16 extends Register<Character> {
	
	char value;
	
	public Register16(String controllerId, RegisterType type, int registerNumber) {
		super(controllerId, type, registerNumber);
	}

	@Override
	public int getBitWidth() { return 16; }
	
  public synchronized void storeValue(Character value) {
  	if(value == null) { // cast null to primitive char would throw NPE
  		AppLog.log(Level.WARN, "Can't store null value");
  		return;
  	}
  	char unwrappedValue = value;
  	
  	// timestamp and value are set together under this object's monitor, and listeners then run on
  	// the calling thread.
  	timestamp = System.currentTimeMillis();
    this.value = unwrappedValue;
    
    // run listener callbacks...
	  ObservableUtils.fireListeners(this);
  }
  
  @Override
  public ReadAction submitRead() {
  	if(getController() != null) {
  		ReadAction request = new ReadAction(id);
			request.callback = new Register16ReadCallback(this, request);
			// The request is returned right after execute, so its result may not be stored yet.
			getController().execute(request); // read now
			return request;
  	}
  	return null;
  }
  
  @Override
  public ReadAction createReadRequest() {
  	ReadAction request = new ReadAction(id);
		request.callback = new Register16PollCallback(this, request);
  	return request;
  }

	@Override
	public final void addListener(ObservableBase.Listener listener) {
		ObservableUtils.addListener(this, listener);
	}
	
	@Override
	public final void addListenerAndFire(ObservableBase.Listener listener, boolean fireImmediately) {
		ObservableUtils.addListenerAndFire(this, listener, fireImmediately);
	}
	
	@Override
	public final void fireChanged() {
		ObservableUtils.fireListeners(this);
	}
}
