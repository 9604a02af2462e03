/*
 * Wraps a Socket together with a type byte, which is compared against Constants.SSL_SOCKET to
 * choose an SSL or a plain socket. The socket is either passed in or created by a connect method
 * when none is held. The option, stream and close methods delegate to it and so need it set first,
 * while isConnected and toString tolerate its absence.
 */
package com.evdelia.test.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Copying Connection class with stream-access to the socket
 */
public class Connection
{
  
  /**
   * Only compared with Constants.SSL_SOCKET; any other value leads to a plain socket.
   */
  private byte type;
  private Socket socket;
  
  /**
   * Wraps an already existing socket; connect(address, port) then leaves it untouched.
   */
  public Connection (byte connectionType, Socket socket)
  {
    this.type = connectionType;
    this.socket = socket;
  }
  
  /**
   * Leaves the socket null until a connect call; option, stream, isClosed and close calls before
   * that throw NullPointerException.
   */
  public Connection(byte connectionType)
  {
    this.type = connectionType;
  }

  
  public byte getConnectionType()
  {
    return type;
  }
  
  public void setTcpNoDelay(boolean tcpNoDelay) throws SocketException
  {
    socket.setTcpNoDelay(tcpNoDelay);
  }
  
  public void setSoTimeout(int controlTimeout) throws SocketException
  {
    socket.setSoTimeout(controlTimeout);
  }
  
  public SocketAddress getRemoteSocketAddress()
  {
    return socket.getRemoteSocketAddress();
  }
  
  public InputStream getInputStream() throws IOException
  {
    return socket.getInputStream();
  }
  
  public OutputStream getOutputStream() throws IOException
  {
    return socket.getOutputStream();
  }
  
  public boolean isClosed()
  {
    return socket.isClosed();
  }
  
  public boolean isConnected()
  {
    // A connection whose socket was never created reports not connected instead of failing.
    if (socket == null)
      return false;
    else
      return socket.isConnected();
  }
  
  public void close() throws IOException
  {
    this.socket.close();
  }

  /**
   * Creates and connects a socket only when none is held, otherwise does nothing. The SSL
   * factory's createSocket(host, port) connects on creation, so that branch needs no separate
   * connect call.
   */
  public void connect(String address, int port) throws IOException
  {
    if (socket == null)
    {
      if (type == Constants.SSL_SOCKET)
      {
        SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        socket = sslsocketfactory.createSocket(address, port);
      }
      else
      {
        socket = new Socket();
        socket.connect(new InetSocketAddress(address, port));
      }
    }
  }
  
  /**
   * Unlike the two-argument form, the final connect call runs whether or not a socket already
   * existed; timeout is in milliseconds, with 0 meaning no limit as defined by Socket.connect.
   */
  public void connect(String address, int port, int timeout) throws IOException
  {
    if (socket == null)
    {
      if (type == Constants.SSL_SOCKET)
      {
        SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // unconnected socket, connected below with the timeout
        socket = sslsocketfactory.createSocket();
      }
      else
      {
        socket = new Socket();
      }
    }
    socket.connect(new InetSocketAddress(address, port), timeout);
  }

  
  public String toString()
  {
    if(socket != null) return socket.toString();
    // Used when no socket has been created yet.
    return "Socket[unconnected]";
  }
}
