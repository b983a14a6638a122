/*
 * Converts objects and text to and from GZIP-compressed form, either as Base64 strings or as
 * files. Object methods layer Java serialization over a 64 KiB buffer over GZIP, and the string
 * and writer methods layer a charset writer the same way. The string and reader methods check the
 * first two bytes for the GZIP magic number, so plain files are read too, and strip a leading byte
 * order mark, which also picks the charset. Public methods log failures and return null or false
 * instead of throwing, and openCompressedWriter and openCompressedReader hand the open stream to
 * the caller to close.
 */
package eu.ixmero.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;

public final class Serializer {
    /**
     * Size in bytes (64 KiB) of the stream buffers and of the GZIP streams' internal buffers where
     * given, and the starting capacity of the in-memory output in serializeToString.
     */
    private static final int BUFFER_SIZE = 65536;

    /**
     * Serialize object into string
     */
    public static String serializeToString(Object obj) {
        try(ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
                    GZIPOutputStream zos = new GZIPOutputStream(baos);
                    BufferedOutputStream bos = new BufferedOutputStream(zos, BUFFER_SIZE);
                    ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(obj);
            // Closing innermost-first flushes the buffer and writes the GZIP trailer before the
            // bytes are read out; reading baos any earlier would give a truncated stream that
            // cannot be decompressed.
            oos.close();
            bos.close();
            zos.close();
            byte[] data = baos.toByteArray();
            return new String(Base64.encode(data));
        } catch(Exception e) {
            // Any failure, such as an object that is not Serializable, is logged and null is
            // returned.
            AppLog.error("Serialization error", e);
        }
        return null;
    }

    /**
     * Deserialize string into object of given class and return it.
     */
    public static <T> T deserializeFromString(String str, Class<T> clazz) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(str));
             GZIPInputStream zis = new GZIPInputStream(bais);
             BufferedInputStream bis = new BufferedInputStream(zis, BUFFER_SIZE);
               ObjectInputStream ois = new ObjectInputStream(bis)) {
            // cast throws ClassCastException when the stored object is not an instance of clazz;
            // it is caught below and null is returned, as for corrupt Base64 or GZIP input.
            return clazz.cast(ois.readObject());
        } catch(Exception e) {
            AppLog.error("Deserialization error", e);
        }
        return null;
    }

    /**
     * Serializes the object into compressed file
     */
    public static boolean writeObjectToFile(String path, Object toSerialize) {
    	try(FileOutputStream baos = new FileOutputStream(path);
                GZIPOutputStream zos = new GZIPOutputStream(baos, BUFFER_SIZE);
                BufferedOutputStream bos = new BufferedOutputStream(zos, BUFFER_SIZE);
                ObjectOutputStream oos = new ObjectOutputStream(bos)) {
                oos.writeObject(toSerialize);
                // Explicit closes push every layer down to the file before true is returned, so an
                // error while finishing the GZIP stream is caught and reported as false.
                oos.close();
                bos.close();
                zos.close();
                baos.close();
                return true;
        } catch(Throwable e) {
            // Catches Throwable, so errors such as running out of memory also end in false rather
            // than propagating.
            AppLog.error("Serialization error, filename=" + path, e);
        }
    	return false;
    }

    /**
     * Deserializes compressed object from file and returns it.
     */
    public static <T> T readObjectFromFile(String path, Class<T> clazz) {
        try(FileInputStream bais = new FileInputStream(path);
             GZIPInputStream zis = new GZIPInputStream(bais, BUFFER_SIZE);
             BufferedInputStream bis = new BufferedInputStream(zis, BUFFER_SIZE);
               ObjectInputStream ois = new ObjectInputStream(bis)) {
            // As with deserializeFromString, a wrong type or an unreadable file yields null.
            return clazz.cast(ois.readObject());
        } catch(Exception e) {
            AppLog.error("Deserialization error", e);
        }
        return null;
    }


    /**
     * Writes string into compressed file
     */
    public static boolean writeStringToFile(String path, String str) {
        // Always UTF-8 with no byte order mark, so reading the file back with readStringFromFile
        // needs a null or UTF-8 default charset, since nothing in the file names its encoding.
        return writeStringWithCharset(path, str, ByteOrderMark.UTF_8, true);
    }

    /**
     * Writes string into compressed file with charset of given byte order mark,
     * preceded by the mark unless it is the default one. The file is always compressed.
     */
    private static boolean writeStringWithCharset(String path, String str, ByteOrderMark charset, boolean compressed) {
        try(FileOutputStream baos = new FileOutputStream(path);
                OutputStream zos = new GZIPOutputStream(baos, BUFFER_SIZE);
                BufferedOutputStream bos = new BufferedOutputStream(zos, BUFFER_SIZE);
                OutputStreamWriter osw = new OutputStreamWriter(bos, charset.getCharsetName());
            PrintWriter pw = new PrintWriter(osw)
        ) {
            if(charset != ByteOrderMark.UTF_8) {
                // The mark's bytes are decoded into a string and written through the writer, which
                // encodes them back to the same bytes at the start of the file; UTF-8 output stays
                // unmarked.
                pw.write(new String(charset.getBytes(), charset.getCharsetName()));
            }
            pw.print(str);
            // try-with-resources closes the writers before the method returns, which flushes the
            // text and finishes the GZIP stream; an error during those closes lands in the catch
            // and turns the result into false.
            return true;
        } catch(Exception e) {
            AppLog.error("String serialization error", e);
        }
        return false;
    }

    /**
     * Opens writer into compressed file - warning - You need to close it later!
     */
    public static Writer openCompressedWriter(String path) {
        try {
            OutputStream baos = new FileOutputStream(path);
            // The file stream passes to wrapCompressedWriter, which closes it itself if wrapping
            // fails, so a null result leaves nothing open.
            return wrapCompressedWriter(baos, ByteOrderMark.UTF_8, true);
        } catch(Exception e) {
            AppLog.error("Stream serialization error", e);
        }
        return null;
    }

    /**
     * Writes byte order mark and wraps output stream into compressed writer.
     */
    private static Writer wrapCompressedWriter(OutputStream baos, ByteOrderMark charset, boolean compressed) {
        // Starts as the raw file stream so the cleanup below closes the file even when the GZIP
        // constructor fails; once replaced, closing the GZIP stream closes the file beneath it.
        OutputStream zos = baos;
        try {
        	zos = new GZIPOutputStream(baos, BUFFER_SIZE);
            OutputStream bos = new BufferedOutputStream(zos, BUFFER_SIZE);
            OutputStreamWriter osw = new OutputStreamWriter(bos, charset.getCharsetName());
            PrintWriter pw = new PrintWriter(osw);
            if(charset != ByteOrderMark.UTF_8) {
                pw.write(new String(charset.getBytes(), charset.getCharsetName()));
                // Flushed so the mark is ahead of anything the caller writes; openCompressedWriter
                // passes UTF-8, so no mark is written on that path.
                pw.flush();
            }
            return pw;
        } catch(Exception e) {
            AppLog.error("Stream serialization error", e);
        }
        IOUtils.closeQuietly(zos);
        return null;
    }

    /**
     * Reads string from file, compressed or not. Returns value or null if exception occurs.
     */
    public static String readStringFromFile(String path, String zipDefaultCharset) {
        try(FileInputStream bais = new FileInputStream(path);
             InputStream buf = new BufferedInputStream(bais, BUFFER_SIZE)) {
            // mark and reset rewind the buffer so decoding starts from the first byte again after
            // the two-byte peek.
            buf.mark(2);
            // The two bytes are read little-endian: a GZIP file starts 0x1f 0x8b, giving 0x1f |
            // 0x8b00 = 0x8b1f, the value of GZIP_MAGIC. On an empty file each read returns -1,
            // producing 0xFFFF, so it is treated as plain.
            boolean zipped = ((buf.read() & 0xFF) | ((buf.read() << 8) & 0xFF00)) == GZIPInputStream.GZIP_MAGIC;
            buf.reset();
            // Plain input is read straight from buf; decompressed input gets its own 64 KiB
            // buffer.
            try (InputStream zis = zipped ? new BufferedInputStream(new GZIPInputStream(buf), BUFFER_SIZE) : buf;
                 BOMInputStream reader = new BOMInputStream(zis, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE,
                         ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE)) {
                // A recognised mark is skipped and names the charset; otherwise the caller's
                // default is used, or UTF-8 when that is null.
                String defaultCh = reader.hasBOM() ? reader.getBOMCharsetName()
                        : (zipDefaultCharset != null ? zipDefaultCharset : ByteOrderMark.UTF_8.getCharsetName());
                try (InputStreamReader isr = new InputStreamReader(reader, defaultCh)) {
                    return IOUtils.toString(isr);
                }
            }
        } catch(Exception e) {
            AppLog.error("String deserialization error", e);
        }
        return null;
    }

    /**
     * Opens reader from file, compressed or not, you need to close it when finished.
     */
    public static Reader openCompressedReader(String path, String defaultCharset) {
        // Declared outside the try so the cleanup below can close whichever layers were opened
        // before a failure; closeQuietly ignores the nulls left by layers never created.
        FileInputStream bais = null;
        InputStream buf = null;
        InputStream zis = null;
        BOMInputStream reader = null;
        try  {
        	  bais = new FileInputStream(path);
              buf = new BufferedInputStream(bais, BUFFER_SIZE);
            boolean zipped;
            {
                buf.mark(2);
                zipped = ((buf.read() & 0xFF) | ((buf.read() << 8) & 0xFF00)) == GZIPInputStream.GZIP_MAGIC;
                buf.reset();
            }
            zis = zipped ? new BufferedInputStream(new GZIPInputStream(buf), BUFFER_SIZE) : buf;
            reader = new BOMInputStream(zis, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE,
                    ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE);
            String defaultCh = reader.hasBOM() ? reader.getBOMCharsetName()
                    : (defaultCharset != null ? defaultCharset : ByteOrderMark.UTF_8.getCharsetName());
            // On success the caller owns the returned reader, and closing it closes every layer
            // down to the file.
            return new InputStreamReader(reader, defaultCh);
        } catch(Exception e) {
            AppLog.error("Stream deserialization error", e);
        }
        // Reached only after a failure; layers are closed from outermost to innermost.
        IOUtils.closeQuietly(reader);
        IOUtils.closeQuietly(zis);
        IOUtils.closeQuietly(buf);
        IOUtils.closeQuietly(bais);
        return null;
    }

    /**
     * Reads string, decodes Base64 and decompresses data with GZIP.
     */
    public static byte[] decodeToBytes(String str) {
        // Null input gives null without logging, whereas input that cannot be decoded is logged
        // and also gives null.
        if (str == null) {
            return null;
        }
        try (ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(str));
             GZIPInputStream zis = new GZIPInputStream(bais);
             BufferedInputStream bis = new BufferedInputStream(zis, BUFFER_SIZE)) {
            // Returns the decompressed bytes as they are, with no Java deserialization step.
            return IOUtils.toByteArray(bis);
        } catch(Exception e) {
            AppLog.error("Decoding error", e);
        }
        return null;
    }
}
