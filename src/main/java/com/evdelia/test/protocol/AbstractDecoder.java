/*
 * Reads framed values from a connection's input stream: big-endian 4-byte integers, exact-length
 * byte runs and single bytes. The stream is wrapped in a pushback stream so one byte can be peeked
 * and returned, and subclasses combine these reads into message formats, decoding text with the
 * stored charset.
 */
package com.evdelia.test.protocol;

import com.evdelia.test.common.Constants;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;

public abstract class AbstractDecoder {

    protected PushbackInputStream is;

    protected Charset charset;

    private AbstractDecoder(InputStream is, Charset charset) {
        this.is = new PushbackInputStream(is);
        this.charset = charset;
    }

    public AbstractDecoder (InputStream is) {
        this(is, Constants.DEFAULT_CHARSET);
    }

    /**
     * Blocks until one byte arrives or the stream ends, then pushes that byte back so the next
     * read still sees it.
     */
    public void waitResponse() throws IOException {
        int c = is.read();
        if (c!=-1) is.unread(c);
    }

    public byte[] getBinaries(int size) throws IOException {
        if (size < 0) return null;
        byte[] array = new byte[size];
        int len = 0;
        // Loops because a single read may return fewer bytes than asked; a size of 0 gives an
        // empty array without reading.
        while (len < size) {
            int bytesRead = is.read(array, len, size - len);
            if (bytesRead == -1) {
                throw new EOFException(new StringBuilder("receive -1, expecting [").append(size - len).append("] bytes").toString());
            }
            len += bytesRead;
        }
        return  array;
    }

    public int readInt() throws IOException {
        byte[] arr = getBinaries(4);
        int ch1 = arr[0] & 0xff;
        int ch2 = arr[1] & 0xff;
        int ch3 = arr[2] & 0xff;
        int ch4 = arr[3] & 0xff;
        // Big-endian: the bytes 00 00 01 2C give 256 + 44 = 300.
        return ((ch1<<24) + (ch2<<16) + (ch3<<8) + (ch4<<0));
    }

    public byte readByte() throws IOException {
        return (byte) is.read();
    }
}
