package soomkoon.ak.setting.serial;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

/**
 * Stand-in for the touch panel vendor's serial port (the vendor SDK is not on any registry): the
 * port's bytes go over a TCP connection to 127.0.0.1 on the port that the system property
 * standin.serial.port names (default 8089), where the stand-in server plays the controller's end
 * of the FT1.2 link. The line settings have no meaning on a socket and are only kept.
 */
public class SerialPort {
    private final COM_PORT_PARAM_PROP settings;
    private Socket socket;
    private ReadableByteChannel input;
    private OutputStream output;

    public SerialPort(COM_PORT_PARAM_PROP settings) {
        this.settings = settings;
    }

    public synchronized boolean openSerialPort() {
        try {
            socket = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.serial.port", 8089));
            input = Channels.newChannel(socket.getInputStream());
            output = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            socket = null;
            return false;
        }
    }

    public synchronized boolean getSerialIsOpened() {
        return socket != null && !socket.isClosed();
    }

    public synchronized void closeSerialPort() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    public ReadableByteChannel getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }
}
