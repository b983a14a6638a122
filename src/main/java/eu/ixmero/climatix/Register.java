/*
 * Base for one addressed Modbus register on a named controller. It builds the register's id from
 * the type letter and number, resolves its Modbus client lazily through ControllerRegistry, and
 * turns setValue into a WriteAction executed on that client. Subclasses fix the bit width and
 * provide the read requests, and listeners are kept through ObservableUtils.
 */
package eu.ixmero.climatix;

import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.data.climatix.action.ReadAction;
import eu.ixmero.data.climatix.action.WriteAction;
import eu.ixmero.generic.ObservableBase;
import eu.ixmero.generic.ObservableUtils;
import eu.ixmero.util.AppLog;
import org.apache.log4j.Level;

public abstract class Register<T> extends ObservableBase {
	
	private String controllerId;
	
	RegisterType type = RegisterType.RW_BITS;
	
	private ClimatixModbusClient controller;
	int registerNumber;
	volatile String id;

	long timestamp; // of last storeValue
	
	public Register(String controllerId, RegisterType type, int registerNumber) {

		// If the type is null or its width differs from getBitWidth, the RW_BITS default stays and
		// is used for the id.
		if(type == null || type.bits != getBitWidth()) {
			AppLog.log(Level.ERROR, "Creating Register16b with null or wrong type");
		} else {
			this.type = type;
		}

		this.registerNumber = registerNumber;
		this.controllerId = controllerId;
		id = createId(this.type, registerNumber);
	}
	
	public static String createId(RegisterType type, int registerNumber) {
		if (type == null) {
   		return null;
   	}
   	// For example, RO_REGISTERS with number 12 gives "I12".
   	return type.regType + Integer.toString(registerNumber);
	}
	

	public abstract int getBitWidth(); // must match RegisterType.bits
	
	public abstract ReadAction createReadRequest();
  public abstract ReadAction submitRead();
  
  

	@SuppressWarnings("unchecked")
	public final void setValue(T value) {
		// Does nothing without a controller or a value. Register16 values are sent as the char
		// itself, and anything else is taken as a Boolean and sent as 1 or 0. The register's own
		// stored value is not changed here.
		if(getController() == null || value == null) return;
		
		Character wrappedValue;
		if(this instanceof Register16) {
			wrappedValue = (Character) value;
		} else {
			// Boolean
			wrappedValue = (char) (((Boolean)value) ? 1: 0);
		}
		
		WriteAction request = new WriteAction(id, wrappedValue);
		getController().execute(request);
	}
	
	
	public final ClimatixModbusClient getController() {
		// A null lookup is not cached, so the registry is asked again on the next call.
		if(controller == null) {
			controller = (ClimatixModbusClient) ControllerRegistry.getController(controllerId);
		}
		return controller;
	}
	
	@Override
	public void addListener(ObservableBase.Listener listener) {
		ObservableUtils.addListener(this, listener);
	}
	
	@Override
	public void addListenerAndFire(ObservableBase.Listener listener, boolean fireImmediately) {
		ObservableUtils.addListenerAndFire(this, listener, fireImmediately);
	}
	
	@Override
	public void fireChanged() {
		ObservableUtils.fireListeners(this);
	}
}
