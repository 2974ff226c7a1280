package com.dalrerio.common.web;

import java.util.HashMap;

/**
 * The named values of a request: column names (or 1-based positions for procedure calls) mapped to
 * their values, as DB reads them for insert, delete and call parameters.
 */
public class WebRequest
    extends HashMap<String, Object>
{

  public String param(String key)
  {
    return String.valueOf(get(key));
  }

  public int getInt(String key)
  {
    return Integer.parseInt(param(key));
  }

  public long getLong(String key)
  {
    return Long.parseLong(param(key));
  }

  public boolean getBoolean(String key)
  {
    return Boolean.parseBoolean(param(key));
  }
}
