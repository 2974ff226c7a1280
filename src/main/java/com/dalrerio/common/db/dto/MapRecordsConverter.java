package com.dalrerio.common.db.dto;

import com.dalrerio.common.db.DBConnectionFactory;
import com.dalrerio.common.db.DBException;
import com.dalrerio.common.utils.Miscellaneous;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * This class transforms a given input ResultSet into a list of map objects and
 * then returns a List of them. Note: This converter closes the ResultSet (rs)
 * once it has been read, so the ResultSet cannot be used afterwards.
 */
public class MapRecordsConverter
    implements ResultSetConverter<Row>
{
  
  public MapRecordsConverter(){
    super();
  }

  @Override
  public Page<Row> toObject(ResultSet rs)
      throws DBException
  {
    try
    {

      Page<Row> rows = new Page<Row>();

      // A null ResultSet gives an empty page rather than an error.
      if (rs == null)
      {
        return rows;
      } else
      {
        Row row = null;
        ResultSetMetaData meta = rs.getMetaData();
        int noCols = meta.getColumnCount(); // Number of columns
        while (rs.next())
        {
          row = new Row();
          // JDBC columns are 1-based. When a join has duplicate column names, only the last value
          // survives, since Row is a map.
          for (int i = 1; i <= noCols; i++)
          {
            String columnName = meta.getColumnName(i);
            Object columnValue = rs.getObject(i);
            // Nulls become empty strings, so Row.getString returns "" for them but Row.getInt
            // throws.
            if (Miscellaneous.isNull(columnValue))
            {
              columnValue = "";
            }
            row.put(columnName, columnValue);
          }
          rows.add(row);
        }
        return rows;
      }

    } catch (SQLException ex)
    {
      throw new DBException(ex.getMessage());
    } finally
    {
      // Runs on every path, including the early return for a null ResultSet.
      DBConnectionFactory.close(rs);
    }
  }
}
