package com.evdelia.test.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlPerson
{
  private Map<String, Object> parameters;
  
  public XmlPerson()
  {
    parameters = new HashMap<String, Object>();
  }
  
  /**
   * A repeated name keeps every value in order. For example, "a" then "b" gives ["a", "b"].
   */
  public void putParameter(String name, String value)
  {
    Object exValue = parameters.get(name);      
    if (exValue == null)
    {
      parameters.put(name, value);
    }
    else
    {
      if (exValue instanceof ArrayList<?>)
      {
        ((ArrayList<Object>) exValue).add(value);
      }
      else
      {
        List<String> list = new ArrayList<String>();
        list.add((String) exValue);
        list.add(value);
        parameters.remove(name);
        parameters.put(name, list);
      }
    }    
  }
  
  public Object getParameter(String name)
  {
    return parameters.get(name);
  }
  
  public Map<String, Object> getParameters()
  {
    // This returns the live map, so changes made by the caller show up here.
    return parameters;
  }
  
  /**
   * This runs only if the object is finalized. It drops this person's hold on the map; a map still
   * held from getParameters keeps its entries.
   */
  protected void finalize()
  {
    parameters = null;
  }
}
