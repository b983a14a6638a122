package eu.ixmero.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the controller end of the touch panel's FT1.2 serial link (not the real device):
 * a loopback TCP socket that the app's serial-port stand-in connects to. It answers the link
 * reset (10 C9 C9 16) with 10 49 49 16, acknowledges each long frame
 * (68 Lh Ll 68 | C3 FF len 0011 0017 0003 0000 0050 id | HTTP request | sum 16) with E5, runs
 * the HTTP request it carries against the {@link ControllerModel} and sends the HTTP response
 * back in a long frame with the same id. A response that does not fit one frame (1024 bytes) is
 * answered with the JSON API's "response too long" error.
 */
final class Ft12Link implements Runnable {
    private static final int MAX_CONTENT = 1024;
    private final ServerSocket server;
    private final ControllerModel controller;

    Ft12Link(int port, ControllerModel controller) throws IOException {
        this.server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        this.controller = controller;
    }

    int port() {
        return server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // connection ended: wait for the next one
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) >= 0) {
            pending.write(chunk, 0, n);
            byte[] buf = pending.toByteArray();
            int used = parse(buf, out);
            pending.reset();
            pending.write(buf, used, buf.length - used);
        }
    }

    /** Consumes whole frames from buf and returns how many bytes were used. */
    private int parse(byte[] b, OutputStream out) throws IOException {
        int i = 0;
        while (i < b.length) {
            int left = b.length - i;
            if ((b[i] & 0xff) == 0xE5) { // ACK of our response
                i++;
            } else if (b[i] == 0x10) {
                if (left < 4) return i;
                if ((b[i + 1] & 0xff) == 0xC9 && (b[i + 2] & 0xff) == 0xC9 && b[i + 3] == 0x16) {
                    out.write(new byte[]{0x10, 0x49, 0x49, 0x16});
                    out.flush();
                    i += 4;
                } else {
                    i += (b[i + 3] == 0x16) ? 4 : 1;
                }
            } else if (b[i] == 0x68) {
                if (left < 4) return i;
                int length = (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff);
                if (b[i + 3] != 0x68 || length < 16 || length > MAX_CONTENT) {
                    i++;
                    continue;
                }
                if (left < length + 6) return i;
                byte sum = 0;
                for (int j = 0; j < length; j++) sum += b[i + 4 + j];
                if (sum != b[i + 4 + length] || b[i + 5 + length] != 0x16) {
                    i++;
                    continue;
                }
                out.write(0xE5);
                out.flush();
                byte[] header = new byte[16];
                System.arraycopy(b, i + 4, header, 0, 16);
                String request = new String(b, i + 20, length - 16, StandardCharsets.UTF_8);
                i += length + 6;
                out.write(frame(header, answer(request)));
                out.flush();
            } else {
                i++;
            }
        }
        return i;
    }

    /** Runs the HTTP request text ("GET /JSON.HTML?... HTTP/1.1", Authorization) on the model. */
    private byte[] answer(String request) {
        String[] lines = request.split("\r\n");
        String[] first = lines[0].split(" ");
        String auth = null;
        for (String line : lines) {
            if (line.regionMatches(true, 0, "Authorization:", 0, 14)) auth = line.substring(14).trim();
        }
        String target = first.length > 1 ? first[1] : "/";
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        boolean api = path.equalsIgnoreCase("/JSON.HTML") || path.equalsIgnoreCase("/jsongen.html");
        ControllerModel.Reply reply = api ? controller.handle(path, q < 0 ? "" : target.substring(q + 1), auth, false)
                : new ControllerModel.Reply(404, "404 Not Found");
        byte[] http = http(reply);
        if (http.length > MAX_CONTENT - 16) {
            http = http(ControllerModel.error(path.toLowerCase().contains("jsongen"), ControllerModel.ERR_TOO_LONG));
        }
        return http;
    }

    private static byte[] http(ControllerModel.Reply reply) {
        String status = reply.status == 200 ? "200 OK" : reply.status == 401 ? "401 Unauthorized" : reply.status + " Error";
        return ("HTTP/1.1 " + status + "\r\n\r\n" + reply.body).getBytes(StandardCharsets.UTF_8);
    }

    /** A long frame with the request's header (and so its id) around the payload. */
    private static byte[] frame(byte[] header, byte[] payload) {
        ByteBuffer content = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        content.put(header);
        content.putShort(2, (short) (content.capacity() - 2));
        content.put(payload);
        byte sum = 0;
        for (byte x : content.array()) sum += x;
        ByteBuffer frame = ByteBuffer.allocate(content.capacity() + 6).order(ByteOrder.BIG_ENDIAN);
        frame.put((byte) 0x68).putShort((short) content.capacity()).put((byte) 0x68).put(content.array()).put(sum).put((byte) 0x16);
        return frame.array();
    }
}
