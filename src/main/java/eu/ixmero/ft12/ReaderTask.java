/*
 * Runs a loop on a background thread that reads serial bytes straight into the shared receive
 * buffer after its current end, advances the end under the buffer's lock, then lets Ft12Serial
 * parse them. It stops on interrupt or end of stream; other errors clear the buffer and retry
 * after 1 s.
 */
package eu.ixmero.ft12;

import eu.ixmero.util.AppLog;

import java.nio.ByteBuffer;

import org.apache.log4j.Level;

final class ReaderTask implements Runnable {

    public static Runnable create(Ft12Serial serial) {
        return new ReaderTask(serial);
    }

    private final Ft12Serial ft12Serial;

    private ReaderTask(Ft12Serial serial) {
        this.ft12Serial = serial;
    }

    public final void run() {
        int bytesRead;

        while (!Thread.interrupted() ) {
            try {
                // start is captured before the blocking read so that a clear during the read can
                // be detected afterwards. Example: start is 40 and a clear resets the end to 0;
                // the 10 bytes read land at 40..49 and are copied to 0..9, leaving bufferEnd at
                // 10.
                final int start = ft12Serial.buffer.bufferEnd;
                bytesRead = ft12Serial.serial.getInputStream().read( ByteBuffer.wrap(ft12Serial.buffer.buffer,  start, ft12Serial.buffer.buffer.length - start) );

                // close interrupts this thread before closing the port, so this check stops the
                // reader before it touches a port that is being closed.
                if (Thread.interrupted()) {
                    AppLog.info("Reader interrupted. Finishing.");
                    return;
                }

                if (bytesRead < 0) {
                    AppLog.info("Serial port reached it's end");
                    ft12Serial.serial.closeSerialPort();
                    AppLog.info("Serial port was closed");
                    return;
                }

                synchronized (ft12Serial.buffer) {
                    // The overflow is thrown inside the loop's try, so the catch below clears the
                    // buffer and pauses 1 s.
                    if (ft12Serial.buffer.bufferEnd + bytesRead >= 100000 || ft12Serial.buffer.bufferEnd + bytesRead < ft12Serial.buffer.bufferStart) {
                        throw new RuntimeException("BUFFER OVERFLOW");
                    }
                    // A clear during the blocked read moved bufferEnd back; the bytes read move
                    // with it.
                    if (start != ft12Serial.buffer.bufferEnd) {
                        System.arraycopy(ft12Serial.buffer.buffer, start, ft12Serial.buffer.buffer, ft12Serial.buffer.bufferEnd, bytesRead);
                    }
                    ft12Serial.buffer.bufferEnd += bytesRead;
                }
                ft12Serial.processReceivedBytes();
            } catch (Exception ex) {
                // Closing the streams from close makes the read throw; the interrupt set just
                // before tells that case apart from a real port error.
                if (Thread.interrupted()) {
                    AppLog.info("Reader interrupted. Finishing.");
                    return;
                }
                AppLog.error("Error on serial port", ex);
                ft12Serial.buffer.clear();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppLog.error(e);
                    return;
                }
            }
        }
        AppLog.log(Level.INFO, "Serial port reader thread finished");
    }
}
