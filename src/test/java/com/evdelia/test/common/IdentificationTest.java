/*
 * Pins down the exact request XML that Identification builds from the parameter map, and the order
 * in which IdentificationTestClass sorts. The expected string fixes the element order, an
 * always-empty statistics element and a result_count of 1000000.
 */
package com.evdelia.test.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class IdentificationTest
{
  @Test
  public void requestXmlWithAndWithoutEyes()
  {
    Map<String, String> params = new HashMap<String, String>();
    params.put("idCommand", "7");
    params.put("login", "l");
    params.put("password", "p");
    params.put("user", "u");
    params.put("eyes", "1 2 3 4");
    String header = "<methodCall><methodName>identification</methodName><id_command>7</id_command><params>"
        + "<login>l</login><password>p</password><user>u</user><statistics/><result_count>1000000</result_count>";
    assertEquals(header + "<eyes>1 2 3 4</eyes></params></methodCall>", Identification.getRequestXml(params));

    params.put("eyes", "");
    // An empty eyes value drops the eyes element entirely rather than writing an empty one.
    assertEquals(header + "</params></methodCall>", Identification.getRequestXml(params));

    // Each of &, < and > must be replaced by its entity, so user text cannot break the XML
    // structure.
    params.put("user", "a&<b>");
    assertEquals(header.replace("<user>u<", "<user>a&amp;&lt;b&gt;<") + "</params></methodCall>",
        Identification.getRequestXml(params));
  }

  @Test
  public void rankingSortsHighestCountFirst()
  {
    List<IdentificationTestClass> ranking = new ArrayList<IdentificationTestClass>();
    ranking.add(new IdentificationTestClass("a", "a.jpg", 5));
    ranking.add(new IdentificationTestClass("b", "b.jpg", 9));
    ranking.add(new IdentificationTestClass("c", "c.jpg", 2));
    // The natural order is by count descending: counts 5, 9, 2 sort to 9, 5, 2, giving b, a, c.
    Collections.sort(ranking);
    List<String> ids = new ArrayList<String>();
    for (IdentificationTestClass result : ranking)
      ids.add(result.getPersonId());
    assertEquals(Arrays.asList("b", "a", "c"), ids);
  }
}
