/*
 * Exercises Connection over real loopback sockets, plain and SSL, each with and without a connect
 * timeout. Each test sends "ping" through the project's encoder and expects a peer thread's
 * "echo:ping" back through the decoder. A connect to a port where nothing listens must fail with
 * IOException.
 */
package com.evdelia.test.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evdelia.test.protocol.CommProtocolDecoder;
import com.evdelia.test.protocol.CommProtocolEncoder;

public class ConnectionTest
{
  @BeforeClass
  public static void useStubKeystore()
  {
    // These properties must be set before the JVM's default SSL context is first built, because it
    // reads them only once. Server and client share one store, so the client trusts the server's
    // certificate.
    System.setProperty("javax.net.ssl.keyStore", "stubs/stub-keystore.p12");
    System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
    System.setProperty("javax.net.ssl.trustStore", "stubs/stub-keystore.p12");
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
  }

  /**
   * Loopback peer: answers the first message of each of count connections with "echo:" and its text.
   */
  private static int startPeer(ServerSocket server, byte type, int count)
  {
    Thread peer = new Thread(() -> {
      for (int i = 0; i < count; i++)
      {
        // Each accepted socket is closed after one answer. Any failure ends the thread quietly, so
        // a broken exchange shows up only on the client side.
        try (Socket socket = server.accept())
        {
          Connection connection = new Connection(type, socket);
          CommMessage request = new CommProtocolDecoder(connection, 5000).decode();
          new CommProtocolEncoder(connection).encode(new CommMessage("echo:" + request.getTextPart()));
        }
        catch (Exception e)
        {
          return;
        }
      }
    });
    // As a daemon, a peer still blocked in accept does not keep the JVM running after the tests.
    peer.setDaemon(true);
    peer.start();
    // The server was bound to port 0, so the system picked a free port. A client that connects
    // before the thread reaches accept waits in the backlog.
    return server.getLocalPort();
  }

  private static String roundTrip(Connection connection) throws Exception
  {
    new CommProtocolEncoder(connection).encode(new CommMessage("ping"));
    String answer = new CommProtocolDecoder(connection, 5000).decode().getTextPart();
    connection.close();
    return answer;
  }

  @Test
  public void plainConnectWithAndWithoutTimeout() throws Exception
  {
    try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress()))
    {
      int port = startPeer(server, Constants.PLAIN_SOCKET, 2);
      Connection connection = new Connection(Constants.PLAIN_SOCKET);
      assertFalse(connection.isConnected());
      // An unconnected Connection is expected to print like an unconnected java.net.Socket.
      assertEquals("Socket[unconnected]", connection.toString());
      connection.connect("127.0.0.1", port);
      assertTrue(connection.isConnected());
      assertEquals("echo:ping", roundTrip(connection));

      Connection timed = new Connection(Constants.PLAIN_SOCKET);
      timed.connect("127.0.0.1", port, 5000);
      assertEquals("echo:ping", roundTrip(timed));
    }
  }

  @Test(expected = IOException.class)
  public void connectWhereNothingListensThrows() throws Exception
  {
    int port;
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      port = server.getLocalPort();
    }
    // Closing the server frees the port, so this connect is refused, which surfaces as an
    // IOException.
    new Connection(Constants.PLAIN_SOCKET).connect("127.0.0.1", port);
  }

  @Test
  public void sslConnectWithAndWithoutTimeout() throws Exception
  {
    try (ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(0, 2, InetAddress.getLoopbackAddress()))
    {
      int port = startPeer(server, Constants.SSL_SOCKET, 2);
      Connection connection = new Connection(Constants.SSL_SOCKET);
      connection.connect("localhost", port);
      assertEquals("echo:ping", roundTrip(connection));

      Connection timed = new Connection(Constants.SSL_SOCKET);
      timed.connect("localhost", port, 5000);
      assertEquals("echo:ping", roundTrip(timed));
    }
  }
}
