/*
 * Shared constants: the UTF-8 charset used for text sizes, the socket type codes read by
 * Connection, the platform line separator and XML element names.
 */
package com.evdelia.test.common;

import java.nio.charset.Charset;

public class Constants
{
  public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

  public static final byte PLAIN_SOCKET = 0;
  public static final byte SSL_SOCKET = 1;
  
  public static final String LINE_SEPARATOR = System.getProperty( "line.separator" );
  
  public static final String XML_PERSON_ID = "person_id";
  public static final String XML_PHOTO_NAME = "name_photo";
}
