package com.evdelia.test.common;

import java.util.HashMap;
import java.util.Map;

/**
 * It is what reader/writer can work with: streams or files .
 *  
 * 
 */

public class CommMessage
{
  private String textPart; // it could be an url of permanent storage where message content has been stored
  private Binaries[] attach; // may includes links to permanent storage
  private Map<String, Object> params;

  /**
   * @param textPart XML or some other data.
   * @param attach attaches (some of them might be http-links ...).
   */

  public CommMessage(String textPart, Binaries[] attach)
  {
    // Null text is stored as empty so getTextSize and toString can use it. Only this constructor
    // applies the rule; updateMessage stores its argument as given.
    if (textPart == null) this.textPart = ""; // to keep attribute from corruption
    else this.textPart = textPart;
    this.attach = attach;
  }

  /**
   * @param textPart  XML or some other data.
   */
  public CommMessage(String textPart)
  {
    this(textPart, null);
  }

  public String getTextPart()
  {
    return textPart;
  }

  public Binaries[] getAttach()
  {
    return attach;
  }

  /**
   * Computes real size of textPart in bytes
   */
  public int getTextSize()
  {
    // This counts UTF-8 bytes, not chars. For example, "é" has length 1 but takes 2 bytes.
    return textPart.getBytes(Constants.DEFAULT_CHARSET).length;
  }

  /**
   * used on stubs in order to updates data from socket/file by preprocessing
   * @param updatedTextPart
   */
  public void updateMessage(String updatedTextPart)
  {
    textPart = updatedTextPart;
  }

  public void setAttach(Binaries[] attach)
  {
    this.attach = attach;
  }

  /**
   * @return textPart.length + explanation
   */
  public String toString()
  {
    // The full text is included, so the output grows with the message.
    StringBuilder sb = new StringBuilder();
    sb
        .append("textPart:")
        .append(getTextSize())
        .append("[")
        .append(textPart)
        .append("]")
        .append("attaches count[")
        .append(getAttachCount())
        .append("]");

    return sb.toString();

  }
  public int getAttachCount()
  {
    if (attach != null)
      return attach.length;
    else
      return 0;
  }

  /**
   * adds information for later processing of the test.
   * 
   * @param name
   * @param param
   */
  public void setParam(String name, Object param)
  {
    // The map is created on the first setParam. Before that, getParam returns null for every name.
    if (params == null)
      params = new HashMap<String, Object>();
    params.put(name, param);
  }

  /**
   * returns information stored for later processing of the test.
   * 
   * @param name
   * @return param
   */
  public Object getParam(String name)
  {
    // Null also comes back for an unknown name or for a name stored with a null value.
    if (params == null)
      return null;
    else
      return params.get(name);
  }

  /**
   * clears data for GC
   */
  public void clean()
  {
    // The text is kept. The params map is emptied but stays allocated.
    if (params != null)
      this.params.clear();

    attach = null;
  }

}
