package soomkoon.ak.setting.serial;

/**
 * Stand-in for the touch panel vendor's serial port settings (the vendor SDK is not on any
 * registry): the line settings the app fills in before it opens a port.
 */
public class COM_PORT_PARAM_PROP {
    public int nBaudRate;
    public int nParityType;
    public int nDataBits;
    public int nStopBit;
    public int nSerialPortNum;
}
