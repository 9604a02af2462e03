/*
 * Builds an identification request as one XML string from a map of strings, joining a filled
 * header template, an optional eyes element and a footer that closes it.
 */
package com.evdelia.test.common;

import java.util.Map;

public class Identification
{
  /**
   * Values are escaped for XML text (&, < and >). A missing map entry is formatted as "null". The
   * params and methodCall elements stay open until FOOTER closes them.
   */
  private static final String QUERY_TEMPLATE = "<methodCall><methodName>identification</methodName><id_command>%s</id_command><params><login>%s</login><password>%s</password><user>%s</user><statistics/><result_count>%s</result_count>";
  
  private static final String EYES =         "<eyes>%s</eyes>";
  private static final String FOOTER=        "</params></methodCall>";
  

  public static String getRequestXml(Map<String, String> params)
  {
    String idCommand = params.get("idCommand");
    String login = params.get("login");
    String password = params.get("password");
    String user = params.get("user");
    // Fixed rather than read from the map, so it is the one template value passed without
    // escaping.
    String resultCount = "1000000";
    
    String header = String.format(QUERY_TEMPLATE, escape(idCommand), escape(login), escape(password), escape(user), resultCount); 
        
    String eyes = params.get("eyes");
    // An absent or empty eyes entry omits the element, so such a request is just header plus
    // FOOTER.
    if (eyes == null || eyes.length() == 0)
    {
      eyes = "";
    }
    else
    {
      eyes = String.format(EYES, escape(eyes));
    }

    return header + eyes + FOOTER;
  }

  private static String escape(String value)
  {
    // Ampersands are replaced first so the entities produced for < and > are not escaped a second
    // time; null passes through and String.format then prints null.
    return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
