package com.dalrerio.common.db.dto;

import com.dalrerio.common.db.DBException;

import java.sql.ResultSet;

/**
 * This interface declaration allows conversion of JDBC ResultSet rows into a
 * given object type.
 *
 * @param <T> the object type to convert the data to.
 */
public interface ResultSetConverter<T>
{

  /**
   * Converts every row of rs into one Page. An implementation may close rs.
   */
  public Page<T> toObject(ResultSet rs)
      throws DBException;
}
