package eu.ixmero.climatix;

/**
 * regType prefixes register ids such as "H12", and bits must equal getBitWidth of the Register
 * subclass used with the type.
 */
public enum RegisterType {

	RO_BITS('S', 1, false, "(RO 1-bit) Discrete Input/State Register"), // (read
																	// bits)
	RW_BITS('C', 1, true, "(RW 1-bit) Coil Register"), // (read/write bits) 
	RO_REGISTERS('I', 16, false, "(RO 16-bit) Input Register"), // (read
																// word/16-bit
																// registers)
	RW_REGISTERS('H', 16, true, "(RW 16-bit) Holding Register"); // (read/write
																// word/16-bit
																// registers)

	// register type letter
	public final char regType;
	// bit width (1 or 16)
	public final int bits; 
	// read-write flag
	public final boolean isRW; 

	public final String description;
	
	RegisterType(char regType, int bits, boolean isRW, String description) {
		this.regType = regType;
		this.description = description;
		this.bits = bits; // number of bits in each
		this.isRW = isRW; // registry could be read+write
	}

	/**
	 * Returns description, which appears wherever a RegisterType is concatenated into text,
	 * including allocator keys.
	 */
	@Override
	public String toString() {
		return description;
	}
}
