// One short example of a caller: sends an identification request with two raw bitmaps to the
// server at HOST PORT and prints the persons found, ranked.
// Run: java -cp target/classes example/IdentificationExample.java HOST PORT [ssl]
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.evdelia.test.common.Binaries;
import com.evdelia.test.common.CommMessage;
import com.evdelia.test.common.Connection;
import com.evdelia.test.common.Constants;
import com.evdelia.test.common.Identification;
import com.evdelia.test.common.IdentificationTestClass;
import com.evdelia.test.helpers.XmlParser;
import com.evdelia.test.helpers.XmlPerson;
import com.evdelia.test.protocol.CommProtocolDecoder;
import com.evdelia.test.protocol.CommProtocolEncoder;

public class IdentificationExample
{
  public static void main(String[] args) throws Exception
  {
    // Only an exact third argument "ssl" picks the SSL socket type; no third argument, or any
    // other word, gives a plain socket.
    boolean ssl = args.length > 2 && "ssl".equals(args[2]);
    Connection connection = new Connection(ssl ? Constants.SSL_SOCKET : Constants.PLAIN_SOCKET);
    // args[0] is the host and args[1] the port, and this is the timed connect form that
    // ConnectionTest also exercises.
    connection.connect(args[0], Integer.parseInt(args[1]), 5000);

    // Identification.getRequestXml reads these keys. IdentificationTest shows each value copied
    // into the request with escaping, and an empty eyes value dropping the eyes element.
    Map<String, String> params = new HashMap<String, String>();
    params.put("idCommand", "1");
    params.put("login", "tester");
    params.put("password", "secret");
    params.put("user", "user");
    params.put("eyes", "20 24 44 24");
    String request = Identification.getRequestXml(params);

    // two raw bitmaps: one gray (a byte a pixel), one colour (blue, green, red, unused a pixel)
    int width = 64;
    int height = 48;
    byte[] gray = new byte[width * height];
    byte[] colour = new byte[4 * width * height];
    for (int i = 0; i < width * height; i++)
    {
      // i % width is the pixel's column and i / width its row, so the gray ramp tops out at 4 * 63
      // = 252, within a byte.
      gray[i] = (byte) (4 * (i % width));
      colour[4 * i] = (byte) (4 * (i % width));
      colour[4 * i + 1] = (byte) (5 * (i / width));
      // At the last pixel red reaches 3 * (63 + 47) = 330, and the cast keeps only its low eight
      // bits, 74. The fourth byte of each pixel stays 0.
      colour[4 * i + 2] = (byte) (3 * (i % width + i / width));
    }
    // The three-argument Binaries marks the data as a bitmap, and CommProtocolTest shows the
    // encoder sending such attachments as JPEG.
    Binaries[] bitmaps = { new Binaries(gray, width, height), new Binaries(colour, width, height) };

    new CommProtocolEncoder(connection).encode(new CommMessage(request, bitmaps));
    CommMessage answer = new CommProtocolDecoder(connection, 10000).decode();
    System.out.println("request: " + request);
    System.out.println("answer: " + answer.getTextPart());

    // One person comes back as a lone XmlPerson and several come back as a List, so the loop below
    // wraps a lone one in a singleton list.
    Object persons = new XmlParser("params").parse(answer.getTextPart()).get("params").get("person");
    List<IdentificationTestClass> ranking = new ArrayList<IdentificationTestClass>();
    for (Object person : persons instanceof List ? (List<?>) persons : Collections.singletonList(persons))
    {
      XmlPerson xmlPerson = (XmlPerson) person;
      ranking.add(new IdentificationTestClass((String) xmlPerson.getParameter(Constants.XML_PERSON_ID),
          (String) xmlPerson.getParameter(Constants.XML_PHOTO_NAME),
          Integer.parseInt((String) xmlPerson.getParameter("count"))));
    }
    // IdentificationTestClass sorts by count, highest first.
    Collections.sort(ranking);
    for (IdentificationTestClass result : ranking)
    {
      System.out.println(result.getPersonId() + " " + result.getPersonPhoto() + " " + result.getCount());
    }
    connection.close();
  }
}
