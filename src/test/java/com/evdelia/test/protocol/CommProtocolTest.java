/*
 * Checks the frame the encoder writes and the decoder reads, over a fresh loopback socket pair for
 * each test. A frame is a big-endian int giving the text length in bytes, then the UTF-8 text,
 * then an int attachment count, then each attachment as an int length and its bytes. The decoder
 * must also wait for bytes that arrive late, and throw EOFException when the stream ends inside a
 * frame.
 */
package com.evdelia.test.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.evdelia.test.common.Binaries;
import com.evdelia.test.common.CommMessage;
import com.evdelia.test.common.Connection;
import com.evdelia.test.common.Constants;

public class CommProtocolTest
{
  private ServerSocket server;
  private Connection client;
  private Socket peer;

  @Before
  public void connectToLoopbackPeer() throws Exception
  {
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    client = new Connection(Constants.PLAIN_SOCKET);
    client.connect("127.0.0.1", server.getLocalPort());
    // Accepting after the connect works because the backlog of 1 holds the client's connection
    // until accept is called.
    peer = server.accept();
  }

  @After
  public void closeAll() throws Exception
  {
    client.close();
    peer.close();
    server.close();
  }

  @Test
  public void encodeWritesBigEndianFrameWithBitmapAsJpeg() throws Exception
  {
    Binaries raw = new Binaries(new byte[] { 1, 2, 3 });
    Binaries bitmap = new Binaries(new byte[4 * 2], 4, 2);
    CommProtocolEncoder encoder = new CommProtocolEncoder(client);
    encoder.encode(new CommMessage("é<x/>", new Binaries[] { raw, bitmap }));
    // Encoding null must write nothing; the check that the JPEG ends the stream would fail on any
    // extra bytes.
    encoder.encode(null);
    // Closing the client ends the stream, so readAllBytes on the peer can return.
    client.close();

    ByteBuffer frame = ByteBuffer.wrap(peer.getInputStream().readAllBytes());
    byte[] text = new byte[frame.getInt()];
    // In UTF-8 "é" takes two bytes and "<x/>" four, giving 6.
    assertEquals(6, text.length);
    frame.get(text);
    assertEquals("é<x/>", new String(text, StandardCharsets.UTF_8));
    assertEquals(2, frame.getInt());
    byte[] first = new byte[frame.getInt()];
    frame.get(first);
    assertArrayEquals(new byte[] { 1, 2, 3 }, first);
    // Arguments are evaluated left to right, so remaining() is taken before the length is read.
    // Minus those 4 bytes, the JPEG must run exactly to the end of the stream.
    assertEquals(frame.remaining() - 4, frame.getInt());
    // FF D8 is the JPEG start-of-image marker, so the 8-byte bitmap was converted rather than sent
    // raw.
    assertEquals((byte) 0xFF, frame.get());
    assertEquals((byte) 0xD8, frame.get());
  }

  /**
   * A declared text size separate from the real text lets a test build frames that are cut short.
   */
  private void writeFrame(String text, int declaredTextSize, byte[]... attachments) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(declaredTextSize);
    out.write(text.getBytes(StandardCharsets.UTF_8));
    out.writeInt(attachments.length);
    for (byte[] attachment : attachments)
    {
      out.writeInt(attachment.length);
      out.write(attachment);
    }
    peer.getOutputStream().write(bytes.toByteArray());
  }

  @Test
  public void decodeReadsFrameWithAttachments() throws Exception
  {
    writeFrame("hello", 5, new byte[] { 7, 8 }, new byte[] { 9 });
    CommMessage message = new CommProtocolDecoder(client, 5000).decode();
    assertEquals("hello", message.getTextPart());
    assertEquals(2, message.getAttachCount());
    assertArrayEquals(new byte[] { 7, 8 }, message.getAttach()[0].getAttach());
    assertArrayEquals(new byte[] { 9 }, message.getAttach()[1].getAttach());
    assertFalse(message.getAttach()[1].isBitmap());
  }

  @Test
  public void decodeWaitsForLengthSplitAcrossPackets() throws Exception
  {
    // Only two of the four length bytes arrive first. The rest arrive 300 ms later: length 2, "hi"
    // and an attachment count of 0.
    peer.getOutputStream().write(new byte[] { 0, 0 });
    new Thread(() -> {
      try
      {
        Thread.sleep(300);
        peer.getOutputStream().write(new byte[] { 0, 2, 'h', 'i', 0, 0, 0, 0 });
      }
      catch (Exception e)
      {
      }
    }).start();
    assertEquals("hi", new CommProtocolDecoder(client, 5000).decode().getTextPart());
  }

  @Test(expected = EOFException.class)
  public void decodeOfFrameCutShortThrows() throws Exception
  {
    // The frame claims 10 text bytes but carries 3 and no count, then the peer closes, so the
    // decoder hits the end of the stream mid-frame.
    writeFrame("abc", 10);
    peer.close();
    new CommProtocolDecoder(client, 5000).decode();
  }
}
