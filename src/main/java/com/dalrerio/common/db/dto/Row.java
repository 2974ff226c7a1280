package com.dalrerio.common.db.dto;

import com.dalrerio.common.utils.Miscellaneous;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class permits differentiation between pages and rows of data. Data is
 * organized into rows that are placed into pages. Therefore, it is important to
 * have especiaslized datatyping to differentiate them.
 */
public class Row
    extends HashMap<String, Object>
{

  private String demarcator = "|";
  private boolean showFieldNames = false;

  /**
   * This sets a record field/column and its corresponding value
   *
   * @param columnName
   * @param columnValue
   */
  public void setColumn(String columnName, Object columnValue)
  {
    put(columnName, columnValue);
  }

  /**
   * Retrieves a cell/column-value from a database or other.
   *
   * @param columnName
   * @return
   */
  public String getString(String columnName)
  {
    // A missing key or a stored null yields the string "null", not null.
    return String.valueOf(get(columnName));
  }

  public int getInt(String columnName)
  {
    // Throws NumberFormatException for a missing column or an empty value. getLong, getFloat and
    // getDouble behave the same way.
    return Integer.parseInt(String.valueOf(get(columnName)));
  }

  public long getLong(String columnName)
  {
    return Long.parseLong(String.valueOf(get(columnName)));
  }

  public float getFloat(String columnName)
  {
    return Float.parseFloat(String.valueOf(get(columnName)));
  }

  public boolean getBoolean(String columnName)
  {
    // Only "true", in any letter case, gives true. Missing or other values give false.
    return Boolean.parseBoolean(String.valueOf(get(columnName)));
  }

  public double getDouble(String columnName)
  {
    return Double.parseDouble(String.valueOf(get(columnName)));
  }

  /**
   * This method allows the display method separater to be set.
   *
   * @param value
   */
  public void setFieldDemarcator(String value)
  {
    demarcator = value;
  }

  /**
   * This method allows deciding whether to show or hide field names when the
   * toString() method is called.
   *
   * @param value
   */
  public void setShowFieldNames(boolean value)
  {
    showFieldNames = value;
  }

  @Override
  public String toString()
  {
    if (!showFieldNames)
    {
      return toStringWithoutFieldNames();
    }

    String s, row = "";

    // HashMap iteration order is unspecified, so columns need not appear in query order.
    for (Iterator it = entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry) it.next();
      s = String.format("%s:\"%s\"", e.getKey(), e.getValue());
      // The demarcator goes only between entries. For example, with "|" two entries give
      // a:"1"|b:"2".
      row += Miscellaneous.isEmpty(row) ? s.trim() : demarcator + s.trim();
    }

    return row;
  }

  private String toStringWithoutFieldNames()
  {
    String s, row = "";

    for (Iterator it = values().iterator(); it.hasNext();)
    {
      s = String.valueOf(it.next());
      row += Miscellaneous.isEmpty(row) ? s.trim() : demarcator + s.trim();
    }

    return row;
  }
}
