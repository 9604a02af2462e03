// Stand-in for the identification server, which can't be had here: the real one identifies faces
// and would outgrow all its callers. It answers each request with one person per attachment it
// received, computed from that attachment, through the project's own Connection, decoder, encoder
// and XmlParser. Run: java -cp target/classes stubs/IdentificationServer.java PORT [ssl]
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

import com.evdelia.test.common.CommMessage;
import com.evdelia.test.common.Connection;
import com.evdelia.test.common.Constants;
import com.evdelia.test.helpers.XmlParser;
import com.evdelia.test.protocol.CommProtocolDecoder;
import com.evdelia.test.protocol.CommProtocolEncoder;

public class IdentificationServer
{
  public static void main(String[] args) throws Exception
  {
    int port = Integer.parseInt(args[0]);
    boolean ssl = args.length > 1 && "ssl".equals(args[1]);
    ServerSocketFactory factory = ssl ? SSLServerSocketFactory.getDefault() : ServerSocketFactory.getDefault();
    try (ServerSocket server = factory.createServerSocket(port, 50, InetAddress.getLoopbackAddress()))
    {
      System.out.println("identification stand-in listening on " + server.getLocalSocketAddress());
      while (true)
      {
        Connection connection = new Connection(ssl ? Constants.SSL_SOCKET : Constants.PLAIN_SOCKET, server.accept());
        try
        {
          serve(connection);
        }
        catch (EOFException e)
        {
          System.out.println("client gone: " + connection);
        }
        catch (Exception e)
        {
          System.out.println("client failed: " + e);
        }
        finally
        {
          connection.close();
        }
      }
    }
  }

  private static void serve(Connection connection) throws Exception
  {
    CommProtocolDecoder decoder = new CommProtocolDecoder(connection, 10000);
    CommProtocolEncoder encoder = new CommProtocolEncoder(connection);
    CommMessage request;
    while ((request = decoder.decode()) != null)
    {
      System.out.println("request: " + request);
      Map<String, Map<String, Object>> parsed = new XmlParser("params").parse(request.getTextPart());
      StringBuilder answer = new StringBuilder("<methodResponse><id_command>")
          .append(parsed.get("tags").get("id_command")).append("</id_command><params>");
      Object user = parsed.get("params").get("user");
      for (int i = 0; i < request.getAttachCount(); i++)
      {
        String personId = user + String.valueOf(i + 1);
        answer.append("<person><").append(Constants.XML_PERSON_ID).append(">").append(personId)
            .append("</").append(Constants.XML_PERSON_ID).append("><").append(Constants.XML_PHOTO_NAME).append(">")
            .append(personId).append(".jpg</").append(Constants.XML_PHOTO_NAME).append("><count>")
            .append(request.getAttach()[i].getAttach().length).append("</count></person>");
      }
      encoder.encode(new CommMessage(answer.append("</params></methodResponse>").toString()));
    }
  }
}
