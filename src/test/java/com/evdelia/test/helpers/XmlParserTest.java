/*
 * Specifies the shape of XmlParser's result. parse gives a "params" map for elements inside the
 * named element and a "tags" map for elements outside it, with entities decoded. A repeated
 * element becomes a List unless list support is turned off, in which case the last value wins.
 * Each person element becomes an XmlPerson, and malformed input throws SAXException.
 */
package com.evdelia.test.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.SAXException;

public class XmlParserTest
{
  @Test
  public void answerGoesToParamsTagsAndPersons() throws Exception
  {
    String xml = "<methodResponse><id_command>3</id_command><params><note>a&amp;b</note>"
        + "<person><person_id>p1</person_id><name_photo>x&amp;y.jpg</name_photo><count>9</count></person>"
        + "<person><person_id>p2</person_id><count>4</count></person></params></methodResponse>";
    Map<String, Map<String, Object>> result = new XmlParser("params").parse(xml);
    Map<String, Object> params = result.get("params");
    assertEquals("3", result.get("tags").get("id_command"));
    // id_command sits outside params, so it appears only under tags.
    assertNull(params.get("id_command"));
    assertEquals("a&b", params.get("note"));

    List<?> persons = (List<?>) params.get("person");
    assertEquals(2, persons.size());
    XmlPerson first = (XmlPerson) persons.get(0);
    assertEquals("x&y.jpg", first.getParameter("name_photo"));
    assertEquals("9", first.getParameter("count"));
    assertEquals("p2", ((XmlPerson) persons.get(1)).getParameter("person_id"));
  }

  @Test
  public void repeatedElementIsListOnlyWithListSupport() throws Exception
  {
    String xml = "<r><params><x>1</x><x>a&amp;b</x><e/></params></r>";
    assertEquals(Arrays.asList("1", "a&b"), new XmlParser("params").parse(xml).get("params").get("x"));

    Map<String, Object> params = new XmlParser("params").parse(xml, false).get("params");
    assertEquals("a&b", params.get("x"));
    // An empty element yields an empty string, not null.
    assertEquals("", params.get("e"));
  }

  @Test
  public void personMapOutlivesPerson() throws Exception
  {
    Object person = new XmlParser("params").parse("<params><person><count>9</count></person></params>")
        .get("params").get("person");
    Map<String, Object> parameters = ((XmlPerson) person).getParameters();
    // The map from getParameters must keep its values after its XmlPerson is collected and
    // finalizers have run. The loop gives GC up to 20 tries, and the sleep gives the finalizer
    // thread time to act.
    WeakReference<Object> gone = new WeakReference<Object>(person);
    person = null;
    for (int i = 0; i < 20 && gone.get() != null; i++)
      System.gc();
    System.runFinalization();
    Thread.sleep(100);
    System.runFinalization();
    assertEquals("9", parameters.get("count"));
  }

  @Test(expected = SAXException.class)
  public void malformedXmlThrows() throws Exception
  {
    // params is never closed before r ends, so the document is not well formed.
    new XmlParser("params").parse("<r><params></r>");
  }
}
