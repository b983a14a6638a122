package eu.ixmero.climatix;

import eu.ixmero.binding.BindingInfo;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class RegisterAllocator {
	
	/**
	 * Alokovanie adries pre modbus registre podla typu
	 */
	public static void assignRegisterNumbers(Collection<BindingInfo> bindingInfos) {
		
		// Bindings with the same object, member, data type and register type share one address;
		// only the first consumes register numbers.
		Map<String, BindingInfo> existing = new HashMap<String, BindingInfo>();
		
		// Each register type has its own counter, so the numbers depend on the iteration order of
		// the collection.
		int cntBI = 0; // count bit register addresses
		int cntBO = 0;
		int cntII = 0; // count byte register addresses
		int cntIO = 0;
		
		for (BindingInfo bi: bindingInfos) {
			// check parameters
			if (bi == null || bi.objectType == null || bi.objectId == null
					|| bi.memberId == null
					|| bi.modbusDataType == null
					|| bi.modbusRegisterType == null) {
				// Invalid bindings get a null register number and consume no addresses.
				if (bi != null)
					bi.setModbusRegisterNumber(null);
				continue;
			}
			
			String id = bi.objectType + " " +
					bi.objectId + " " +
					bi.memberId + " " +
					bi.modbusDataType + " " +
					bi.modbusRegisterType;
			
			BindingInfo ri = existing.get(id);
			if (ri == null) {
				// register it
				switch (bi.modbusRegisterType) {
				// Numbers are 1-based. Each binding advances its type's counter by its register
				// count, so a count of 2 at 1 makes the next start at 3.
				case RO_BITS:
					bi.setModbusRegisterNumber(cntBI + 1); // Climatix is 1-based modbus register numbering
					cntBI += bi.getModbusRegisterCount();
					break;
				case RW_BITS:
					bi.setModbusRegisterNumber(cntBO + 1); // Climatix is 1-based modbus register numbering
					cntBO += bi.getModbusRegisterCount();
					break;
				case RO_REGISTERS:
					bi.setModbusRegisterNumber(cntII + 1); // Climatix is 1-based modbus register numbering
					cntII += bi.getModbusRegisterCount();
					break;
				case RW_REGISTERS:
					bi.setModbusRegisterNumber(cntIO + 1); // Climatix is 1-based modbus register numbering
					cntIO += bi.getModbusRegisterCount();
					break;
					
				}
			} else {
				// copy register address
				bi.setModbusRegisterNumber(ri.modbusRegisterNumber);
			}
			existing.put(id, bi);
		}
	}
}
