/*
 * Builds outgoing frames in a growable in-memory buffer and writes them to a connection's output
 * stream in one call. Subclasses implement encode by calling writeInt, writeString or
 * writeToBuffer, then writeClearBuffer to send and reset, and nothing reaches the stream until
 * that call.
 */
package com.evdelia.test.protocol;

import com.evdelia.test.common.Connection;
import com.evdelia.test.common.Constants;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

public abstract class AbstractEncoder<T> {

    private Connection connection;
    private Charset charset;
    private OutputStream os;

    private AbstractEncoder(Connection connection, Charset charset) throws IOException {
        this.connection = connection;
        this.os = connection.getOutputStream();
        this.charset = charset;
    }

    public AbstractEncoder(Connection connection) throws IOException {
        this(connection, Constants.DEFAULT_CHARSET);
    }

    public abstract void encode (T message) throws IOException;

    public void writeInt(int num) throws IOException {
        byte[] buf = new byte[4];
        // Fills the bytes from last to first, so the value is big-endian: 300 becomes 00 00 01 2C.
        for(int i=3; i>=0; i--) {
            buf[i] = (byte) (num % 256);
            num = num / 256;
        }
        writeToBuffer(buf);
    }

    public void writeString(String str) throws IOException {
        writeToBuffer(str.getBytes(charset));
    }

    byte[] buffer = new byte[1024];
    int bufferPos = 0;

    public void writeToBuffer(byte[] bytes) {
        // Doubles the capacity until the new bytes fit: with bufferPos 1000 and 100 new bytes,
        // 1024 grows to 2048.
        while (bufferPos + bytes.length > buffer.length) {
            buffer = Arrays.copyOf(buffer, buffer.length*2);
        }
        System.arraycopy(bytes, 0, buffer, bufferPos, bytes.length);
        bufferPos += bytes.length;
    }

    public void writeClearBuffer() throws IOException {
        // An empty buffer sends nothing; after a send, bufferPos returns to 0 so the next frame
        // starts at the front.
        if (bufferPos > 0) {
            writeBytes(buffer, bufferPos);
            bufferPos=0;
        }
    }

    /**
     * On a write failure the stream and the connection are both closed before the exception is
     * rethrown.
     */
    public void writeBytes(byte[] bytes, int len) throws IOException {
        if (bytes!=null && bytes.length!=0) {
            try {
                os.write(bytes, 0, len);
            } catch (IOException ioe) {
                os.close();
                connection.close();
                throw ioe;
            }
        }
    }
}
