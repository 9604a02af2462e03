/*
 * Parses an XML string with SAX into a result map holding two inner maps: one keyed by the
 * constructor's name, collecting the children of that element, and one under "tags", collecting
 * text of elements outside it. The inner ProtocolHandler tracks the current element and whether it
 * is inside the named element, buffers text and flushes it at each tag. Person elements become
 * XmlPerson objects that receive their children's text. Repeated keys become lists through the
 * static put helpers, and since the maps belong to the parser instance, a second parse adds to the
 * same maps.
 */
package com.evdelia.test.helpers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser
{

  private String stringParams;
  private Map<String, Object> params;
  private Map<String, Object> tags;
  private Map<String, Map<String, Object>> result;

  private boolean arrayListSupport = false;

  public XmlParser(String stringParams)
  {
    this.stringParams = stringParams;
    params = new HashMap<String, Object>();
    tags = new HashMap<String, Object>();
    result = new HashMap<String, Map<String, Object>>();
    // Both inner maps are registered now, so parsing fills them in place and parse returns this
    // same result.
    result.put(stringParams, params);
    result.put("tags", tags);
  }

  public Map<String, Map<String, Object>> parse(String inputXml) throws Exception
  {
    return parse(inputXml, true);
  }

  public Map<String, Map<String, Object>> parse(String inputXml, boolean createArrayList) throws Exception
  {
    // Read by the handler during parsing; it decides whether repeated params merge into lists or
    // simply overwrite.
    arrayListSupport = createArrayList;

    XMLReader xmlReader = null;
    try
    {
      SAXParserFactory spfactory = SAXParserFactory.newInstance();
      spfactory.setValidating(false);
      // no external entities or DTDs are resolved
      spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = spfactory.newSAXParser();
      xmlReader = saxParser.getXMLReader();
      xmlReader.setContentHandler(new ProtocolHandler());
      InputSource source = new InputSource(new StringReader(inputXml));
      xmlReader.parse(source);
    }
    catch (Exception e)
    {
      throw e;
    }
    return result;
  }

  private class ProtocolHandler extends DefaultHandler
  {
    /**
     * Null means text is discarded; it is nulled after every end tag and at the named element's
     * start.
     */
    private String thisElement = "";
    private boolean saveParams = false;
    private Object innerObject = null;
    private StringBuilder text = new StringBuilder();

    public ProtocolHandler()
    {
      super();
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
      // Text gathered so far is flushed under the previous element name before thisElement
      // changes.
      storeText();
      thisElement = qName;

      if (saveParams == true)
      {
        // A person start creates the holder its children fill; while it exists, no placeholders go
        // into params.
        if ("person".equals(qName))
        {
          innerObject = new XmlPerson();
        }
        else if (innerObject == null) // we are not inside XmlPerson object yet
        {
          // Stored with saveEmptyParams true so a repeated element gets a slot: <a>x</a><a>y</a>
          // gives "" then "x", then ["x",""], then ["x","y"] once the text overwrites the last
          // slot.
          if (arrayListSupport)
            put(params, thisElement, "", true);
          else
            params.put(thisElement, "");
        }
      }
      // Checked after the block above, so the named element's own tag is never stored as a param.
      if (saveParams == false && stringParams.equals(qName))
      {
        saveParams = true;
        thisElement = null;
      }
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
      if (thisElement == null)
        return;

      // SAX may split one element's text across several calls. The pieces are joined here and
      // stored once, by storeText, at the next start or end tag.
      text.append(ch, start, length);
    }

    private void storeText()
    {
      if (text.length() == 0)
        return;

      String inner = text.toString();
      text.setLength(0);
      if (saveParams == true)
      {
        // Inside a person element, child text goes into the XmlPerson under the current tag
        // instead of params.
        if (innerObject != null && innerObject instanceof XmlPerson)
        {
          ((XmlPerson) innerObject).putParameter(thisElement, inner);
        }
        else if (arrayListSupport)
        {
          put(params, thisElement, inner, false);
        }
        else
        {
          params.put(thisElement, inner);
        }
      }
      else
      {
        if (inner.length() == 0)
          return;
        // Outside the named element text lands in tags; a repeated tag name collects into a list.
        put(tags, thisElement, inner, false);
      }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
      // Flushing before thisElement is cleared keeps the text attached to the element being
      // closed.
      storeText();
      if ("person".equals(qName))
      {
        // Several persons under the same key become a list through the Object overload.
        put(params, "person", innerObject, false);
        innerObject = null;
      }
      thisElement = null;
      if (stringParams.equals(qName))
        saveParams = false;
    }
  }

  /**
   * Stores the first value as it is. Later a null value is ignored, and so is an empty one unless
   * saveEmptyParams. A lone empty string is replaced, and any other pair of values becomes a
   * two-element list.
   */
  public static void put(Map<String, Object> map, String key, String value, boolean saveEmptyParams)
  {
    Object obj = map.get(key);

    if (obj == null)
    {
      map.put(key, value);
    }
    else
    {
      if (value == null)
        return;
      if (value.length() == 0 && !saveEmptyParams)
        return;

      if (obj instanceof String)
      {
        if (((String) obj).length() == 0 && !saveEmptyParams)
        {
          map.put(key, value);
        }
        else
        {
          ArrayList<String> list = new ArrayList<String>();
          list.add((String) obj);
          list.add(value);
          map.put(key, list);
        }
      }
      else
      {
        // With saveEmptyParams a new slot is appended; otherwise the last slot, the placeholder
        // just added, is overwritten by the text.
        ArrayList<String> list = (ArrayList<String>) obj;
        if (saveEmptyParams)
          list.add(value);
        else
          list.set(list.size() - 1, value);
      }
    }
  }

  /**
   * Same merging for any object without the empty-string rules: a second non-null value turns the
   * entry into a list, and later ones append.
   */
  public static void put(Map<String, Object> map, String key, Object value, boolean saveEmptyParams)
  {
    Object obj = map.get(key);

    if (obj == null)
    {
      map.put(key, value);
    }
    else
    {
      if (value == null)
        return;

      if (!(obj instanceof ArrayList))
      {
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(obj);
        list.add(value);
        map.put(key, list);
      }
      else
      {
        ((ArrayList<Object>) obj).add(value);
      }
    }
  }

}
