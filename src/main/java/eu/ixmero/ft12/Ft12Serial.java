/*
 * Runs a request/reply exchange of text over a serial port, using frames made of start bytes, a
 * length, content, a checksum and an end byte. exchange wraps the text in a long frame with a
 * random id, sends it through sendRequest and waits for a reply frame that carries the same id. A
 * background ReaderTask appends incoming bytes to the shared ReceiveBuffer and calls
 * processReceivedBytes, which parses ACK bytes, long frames and short ping/pong frames. ACKs reach
 * the sender through the ackReceived flag guarded by ackMutex, and decoded replies reach it
 * through a blocking queue. The port is opened lazily on the first send, and write failures close
 * and reopen it, which starts a fresh reader.
 */
package eu.ixmero.ft12;

import eu.ixmero.util.AppLog;
import eu.ixmero.util.Utf8Decoder;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;

import soomkoon.ak.setting.serial.COM_PORT_PARAM_PROP;
import soomkoon.ak.setting.serial.SerialPort;

public final class Ft12Serial {

    /**
     * Keyed by port number, but getInstance forces the key to 0, so the map holds at most one
     * entry and every caller shares the same instance.
     */
    private static Map<Integer, Ft12Serial> database = new HashMap<>();

    /**
     * Vrátí FT12 instanci. Číslo portu se zatím ignoruje, vždy se použije port 0.
     */
    public synchronized static Ft12Serial getInstance(int portNum) {
        portNum = 0;
        Ft12Serial instance = database.get(portNum);
        if (instance == null) {
            instance = new Ft12Serial(portNum);
            database.put(portNum, instance);
        }
        return instance;
    }

    /// saved port number
    private int portNum;

    /**
     * Set by open and nulled by close; ReaderTask reads its input stream directly, and sendRequest
     * and the PING branch treat null as not yet opened.
     */
    SerialPort serial;

    /**
     * The current reader thread; each successful open starts a new one, and close interrupts and
     * joins it.
     */
    Thread reader;

    /**
     * Cached from the port in open and written from both the caller thread (requests) and the
     * reader thread (ACKs and PONGs).
     */
    private OutputStream outputStream;

    /**
     * Linear byte buffer where the bytes from bufferStart up to bufferEnd are received but not yet
     * parsed. ReaderTask writes after bufferEnd and parsing consumes from bufferStart; space is
     * reclaimed only when clear resets both indices to 0.
     */
    final class ReceiveBuffer {
        public final byte buffer[] = new byte[BUFFER_SIZE];
        int bufferStart = 0;
        int bufferEnd = 0;

        /**
         * Rejects a start before 0 or past the written end, so skipBytes cannot consume bytes that
         * have not arrived.
         */
        private void setBufferStart(int value) {
            if (value > bufferEnd || value < 0) throw new RuntimeException("BUFFER ERROR");
            bufferStart = value;
        }

        public void skipBytes(int count) {
            setBufferStart(bufferStart + count);
        }

        /**
         * The index is relative to bufferStart, so get(0) is the oldest unparsed byte; the parser
         * peeks with this before it commits with readByte or skipBytes.
         */
        public byte get(int i) {
            if (i < 0 || i >= size() || bufferStart + i >= bufferEnd)
                throw new RuntimeException("INDEX OUT OF BOUNDS, index=" + i + " size=" + size());
            return buffer[bufferStart + i];
        }

        public byte readByte() {
            if (size() == 0) throw new RuntimeException("BUFFER EMPTY");
            return buffer[bufferStart++];
        }

        public int size() {
            return bufferEnd - bufferStart;
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        /**
         * Takes the buffer's lock, the same one ReaderTask holds while advancing bufferEnd, so a
         * clear cannot interleave with an append.
         */
        public synchronized void clear() {
            bufferStart = bufferEnd = 0;
        }
    }

    /// buffer size
    private final int BUFFER_SIZE = 100000;

    /**
     * Shared between the reader thread, which appends and parses, and sendRequest, which clears it
     * before sending. The append and every clear hold the buffer's lock.
     */
    final ReceiveBuffer buffer = new ReceiveBuffer();

    /**
     * Guards ackReceived: the reader sets it and notifies, and sendRequest resets it before each
     * write and then waits on it.
     */
    private final Object ackMutex = new Object();
    /**
     * Serializes whole exchanges, so only one request id is outstanding at a time.
     */
    private final Object sendMutex = new Object();
    private boolean ackReceived = false;

    /**
     * Decoded long frames, filled by the reader thread and polled by exchange.
     */
    private BlockingQueue<ReceivedFrame> receivedFramesQueue = new LinkedBlockingQueue<>();

    private Ft12Serial(int portNum) {
        this.portNum = portNum;
        AppLog.info("Creating FT12 instance " + portNum);
    }

    /**
     * Called from both the sender and the reader thread after a write fails; it holds the instance
     * lock, which open, close and sendRequest also take.
     */
    private synchronized void restart() {
        AppLog.log(Level.INFO, "Restarting serial port");
        try {
            close();
            open();
        } catch (Exception ex) {
            AppLog.warn("Error restarting serial port", ex);
            close();
        }
    }

    /**
     * Interrupting first and then closing the port and its streams lets a reader that is blocked
     * in read wake with an exception, see its interrupt flag and return; join waits up to 1 s for
     * that. An exception skips the remaining steps, including nulling the fields, and is only
     * logged.
     */
    private synchronized void close() {
        try {
            AppLog.info("Closing serial port with name " + portNum);
            AppLog.info("Interrupting reader");

            // interrupt reader thread
            reader.interrupt();
            // close the serial port
            serial.closeSerialPort();

            // close the port streams
            serial.getInputStream().close();
            serial.getOutputStream().close();

            reader.join(1000);
            reader = null;
            AppLog.info("Reader interrupted");
            serial = null;
            outputStream = null;
            AppLog.info("Port closed successfully");
        } catch (Exception ex) {
            AppLog.warn("Error closing serial port", ex);
        }
    }

    /**
     * Returns true at once if a port is already open. Otherwise it configures 57600 baud, 8 data
     * bits and 1 stop bit, and returns false if the port cannot be opened.
     */
    private synchronized boolean open() {
        if (serial != null && serial.getSerialIsOpened()) {
            Exception exception = new Exception();
            return true;
        }

        AppLog.info("Opening serial port with name " + portNum);
        try {
            // initialize serial port
            COM_PORT_PARAM_PROP comProp = new COM_PORT_PARAM_PROP();
            comProp.nBaudRate = 57600;
            comProp.nParityType = 1;
            comProp.nDataBits = 8;
            comProp.nStopBit = 1;
            comProp.nSerialPortNum = portNum;
            serial = new SerialPort(comProp);

            // open serial port
            if (serial.openSerialPort() && serial.getSerialIsOpened()) AppLog.info("Port was successfully opened");
            else {
                AppLog.error("Port still not opened");
                close();
                return false;
            }
        } catch (Exception ex) {
            AppLog.warn("Unable to open serial port", ex);
            return false;
        }

        // Leftover bytes and frames from an earlier session are dropped before the new reader
        // starts appending.
        buffer.clear();
        receivedFramesQueue.clear();
        outputStream = serial.getOutputStream();
        reader = new Thread(ReaderTask.create(this), "FT12 reader thread");
        reader.start();
        return true;
    }

    /**
     * Runs on the reader thread after each append and classifies the first byte: a lone ACK, a
     * long frame starting 0x68, a short frame starting 0x10, or anything else, which is dropped
     * one byte at a time to resynchronize. An incomplete frame returns without consuming anything
     * and waits for more bytes.
     */
    final void processReceivedBytes() {
        while (!buffer.isEmpty()) {
            // transparent ACK frame received
            if (buffer.get(0) == -27) {
                buffer.readByte(); // only 1 byte frame
                // The sender holds ackMutex from its write until it waits, so this block runs only
                // once the sender is waiting or has left its block; the flag is what the sender
                // checks when it wakes.
                synchronized (ackMutex) {
                    ackReceived = true;
                    ackMutex.notify();
                }
                continue;
            }

            // long frame received
            if (buffer.get(0) == 0x68) {
                if (buffer.size() < 4) return; // missing 2 length bytes and another 0x68
                // A 0x68 that is not repeated at offset 3 is treated as noise: drop one byte and
                // rescan from the next.
                if (buffer.get(3) != 0x68) {
                    buffer.readByte();
                    continue;
                }

                // The length is big-endian in bytes 1 and 2 and counts only the content between
                // the second 0x68 and the checksum. Example: bytes 68 00 1A 68 give length 26, so
                // the frame is 32 bytes, with the checksum at index 30 and 0x16 at index 31.
                int length = (((int) buffer.get(1)) << 8) & 0xff00 | (buffer.get(2) & 0xff);
                if (length < 0 || length > 1024) {
                    buffer.readByte();
                    continue;
                }

                // missing rest of packet (content, checksum and 0x16)
                if (buffer.size() < length + 6) return;
                if (buffer.get(length + 5) != 0x16) {
                    buffer.readByte();
                    continue;
                }

                // check checksum
                byte checksum = 0;
                // The checksum is the content bytes summed with byte overflow, i.e. modulo 256,
                // the same way RequestFrame.bytes computes it.
                for (int i = 4; i < length + 4; ++i)
                    checksum += buffer.get(i);
                if (checksum != buffer.get(length + 4)) {
                    buffer.readByte();
                    continue;
                }

                // send ACK
                try {
                    // The ACK goes out as soon as the framing and checksum are valid, before the
                    // content is decoded.
                    outputStream.write(ACK_FRAME);
                    outputStream.flush();
                } catch (Exception ex) {
                    AppLog.error("Error sending ACK", ex);
                    restart();
                    // restart() started a new reader; this one keeps its interrupt and ends.
                    Thread.currentThread().interrupt();
                    return;
                }

                // process content
                String data = Utf8Decoder.decodeRepaired(buffer.buffer, buffer.bufferStart + 20, length - 16);
                ByteBuffer idBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
                idBuffer.put(buffer.get(18));
                idBuffer.put(buffer.get(19));
                idBuffer.rewind();
                short id = idBuffer.getShort();

                /// MULTI PART
                {
                    // Header bytes 12-13 (buffer offsets 16-17) are read the same way; a value of
                    // 1 is only logged, and the frame is still queued as a single reply.
                    idBuffer.rewind();
                    idBuffer.put(buffer.get(16));
                    idBuffer.put(buffer.get(17));
                    idBuffer.rewind();
                    if (idBuffer.getShort() == 1) {
                        AppLog.log(Level.ERROR, "WARNING MULTIPART " +
                                "--------------------------------------------------------------------------");
                    }
                }

                ReceivedFrame frame = new ReceivedFrame(id, data);
                // Consumes the whole frame, from the 0x68 header through the 0x16 trailer, only
                // after every field has been read from the buffer.
                buffer.skipBytes(length + 6);

                // build a description of the received data
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Received FT12 subsystem frame with id: ").append(frame.id).append("\n");
                    sb.append(frame.data);
                }

                // sleep for 500 ms before queuing the frame
                try {
                    // This runs on the reader thread, so parsing of any further received bytes is
                    // also held back for this time.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    AppLog.error(e);
                }

                receivedFramesQueue.add(frame);
                continue;
            }
            // short frame received
            else if (buffer.get(0) == 0x10) {
                // Short frames are exactly 4 bytes: 0x10, two control bytes and 0x16. Short frames
                // whose control bytes match neither pair below fall through to single-byte
                // skipping.
                if (buffer.size() < 4) return;
                if (buffer.get(3) != 0x16) {
                    buffer.readByte();
                    continue;
                }

                // PONG frame received - skip it
                if ((buffer.get(1) & 0xff) == 0x49 && (buffer.get(2) & 0xff) == 0x49) {
                    buffer.skipBytes(4);
                    continue;
                }
                // reset link (PING) request received - reply with PONG
                else if ((buffer.get(1) & 0xff) == 0xc9 && (buffer.get(2) & 0xff) == 0xc9) {
                    // Replies with PONG_FRAME, opening the port first if it was closed; a write
                    // failure restarts the port and ends this reader.
                    try{
                        if (serial == null) open();
                        outputStream.write(PONG_FRAME);
                        outputStream.flush();
                    } catch (Exception e) {
                        AppLog.error("Error sending PONG", e);
                        restart();
                        Thread.currentThread().interrupt();
                        return;
                    }
                    buffer.skipBytes(4);
                    continue;
                }
            }

            // unknown byte - skip it
            buffer.readByte();
        }
        // Reached only when the loop has consumed everything; resetting both indices to 0 gives
        // the reader the whole array again.
        buffer.clear();
    }

    /**
     * Reply parsed by processReceivedBytes: id is the little-endian value from header bytes 14-15,
     * and data is the decoded text after the header.
     */
    final class ReceivedFrame extends FrameBase {
        short id; // id of current frame
        String data; // data from the frame

        ReceivedFrame(short id, String data) {
            this.id = id;
            this.data = data;
        }
    }

    /**
     * Outgoing request that carries the text and the id the reply must echo.
     */
    final class RequestFrame extends FrameBase {
        String http; // data to send
        short socketId; // id of current frame

        RequestFrame(String request, short socketId) {
            this.http = request;
            this.socketId = socketId;
        }

        /**
         * The content is 0xC3 0xFF, a section length, five fixed little-endian shorts, the id and
         * then the text bytes, which makes a 16-byte header. The section length counts the content
         * after its first two bytes. Example: 3 text bytes give 19 content bytes, a section length
         * of 17, and a 25-byte frame: 0x68, big-endian length 19, 0x68, content, checksum, 0x16.
         */
        final byte[] bytes() {
            ByteBuffer contentBuffer = ByteBuffer.allocate(14 + http.getBytes().length + 2).order(ByteOrder.LITTLE_ENDIAN);
            short SECTION_LENGTH = (short) (contentBuffer.capacity() - 2); /// static hexa values
            contentBuffer.put((byte) 0xC3).put((byte) 0xFF).putShort(SECTION_LENGTH).putShort((short) 0x11)
                    .putShort((short) 0x17).putShort((short) 0x3)
                    .putShort((short) 0x0).putShort((short) 0x50)
                    .putShort(socketId) //id
                    .put(http.getBytes());
            byte[] contentArray = contentBuffer.array();

            // The same modulo-256 byte sum over the content that the parser checks on received
            // frames.
            byte checksum = 0;
            for (byte b : contentArray) {
                checksum += b;
            }

            ByteBuffer buffer = ByteBuffer.allocate(contentBuffer.capacity() + 6).order(ByteOrder.BIG_ENDIAN);
            short int16_length = (short) contentBuffer.capacity();
            buffer.put((byte) 0x68).putShort(int16_length).put((byte) 0x68).put(contentBuffer.array()).put(checksum).put((byte) 0x16);
            return buffer.array();
        }
    }

    abstract class FrameBase {
    }

    /// static frames
    /// acknowledge byte
    private static final byte ACK_FRAME[] = {(byte) 0xE5};
    /// reset link (PING) frame
    private static final byte PING_FRAME[] = {16, -55, -55, 22};
    /**
     * Sent in reply to a PING; the parser also skips an incoming frame made of these same bytes.
     */
    private static final byte PONG_FRAME[] = {0x10, 0x49, 0x49, 0x16};

    /// public methods
    public final String exchange(String msg) {
        /// random request id
        final short socketId = (short) new Random().nextInt();
        // Up to 3 rounds, each a full send with ACK retries followed by a wait for the reply.
        // Returns the reply text, or null if a send is never acknowledged (no further rounds are
        // tried) or no matching reply arrives in any round. Every round reuses the same id, so a
        // late reply to an earlier round still matches.
        synchronized (sendMutex) {

            for (int tries = 0; tries < 3; ++tries) {
                if (!sendRequest(new RequestFrame(msg, socketId))) return null;

                // wait for response frame with the correct id and read its contents
                try {
                    ReceivedFrame response;
                    do {
                        // Each poll waits up to 3 s for the next frame; frames with another id are
                        // dropped and the wait restarts, so a run of mismatched frames extends the
                        // overall wait.
                        response = receivedFramesQueue.poll(3000, TimeUnit.MILLISECONDS);
                        if (response == null) break;
                        if (response.id != socketId) // frame id's don't match - discard frame
                            AppLog.warn("IDs don't match. Discarding. requestId=" + socketId + " responseId=" + response.id);
                        else {
                            break;
                        }
                    } while (true);

                    if (response != null) {
                        Thread.sleep(100);

                        return response.data;
                    }
                    AppLog.warn("Response frame not received in MAX_RECEIVE_TIMEOUT. id=" + socketId);
                } catch (InterruptedException ex) {
                    // An interrupt is printed and the round counts as failed; the next round sends
                    // again.
                    ex.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Holds the instance lock shared with open, close and restart. It opens the port lazily,
     * flushes stale input, then writes the frame up to 6 times, waiting 700 ms for an ACK after
     * each write; true means acknowledged. Any exception restarts the port and returns false.
     */
    private synchronized boolean sendRequest(RequestFrame frame) {
        try {
            if (serial == null) open();

            // clear receivedFramesQueue and buffer
            {
                if (!receivedFramesQueue.isEmpty())
                    AppLog.warn("receivedFramesQueue is not empty, peekid= " + receivedFramesQueue.peek().id);
                if (!buffer.isEmpty()) AppLog.warn("receive buffer is not empty");
                // Clears again until both are empty after a 100 ms pause, so bytes or replies
                // still arriving from an earlier exchange are not taken as this request's ACK or
                // reply.
                while (!receivedFramesQueue.isEmpty() || !buffer.isEmpty()) {
                    AppLog.warn("Clearing buffer and receivedFramesQueue");
                    receivedFramesQueue.clear();
                    buffer.clear();
                    Thread.sleep(100);
                }
            }

            // send the frame and wait for ACK
            {
                final int MAX_TRIES_SENDING_FRAME = 6;
                for (int tries = 0; tries < MAX_TRIES_SENDING_FRAME; ++tries) {
                    // Holding ackMutex from resetting the flag until wait releases the lock keeps
                    // the reader from recording an ACK before this write has been made.
                    synchronized (ackMutex) {

                        // try sending the frame
                        {
                            // build a description of the sent data
                            StringBuilder sb = new StringBuilder();
                            sb.append("Sending FT12 Subsystem frame with id: ").append(frame.socketId).append("\n");
                            sb.append(frame.http);
                            ackReceived = false;
                            outputStream.write(frame.bytes());
                            outputStream.flush();
                        }

                        // A timeout and an early wake-up both reach the flag check; without an ACK
                        // the frame is written again on the next try.
                        ackMutex.wait(700); // wait for ACK

                        if (ackReceived) {
                            ackReceived = false;
                            return true;
                        }
                        AppLog.info("ACK not received, tries:" + tries + "/" + MAX_TRIES_SENDING_FRAME + ", request id= " + frame.socketId);
                    }
                }
                AppLog.warn("Sending failed - ACK not received, tries: " + MAX_TRIES_SENDING_FRAME);
                return false;
            }
        } catch (Exception ex) {
            AppLog.error("Error sending frame", ex);
            restart();
            return false;
        }
    }
}
