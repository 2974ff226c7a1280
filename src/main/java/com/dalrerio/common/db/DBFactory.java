package com.dalrerio.common.db;

import com.dalrerio.common.utils.ConfigException;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance owns one connection from DBConnectionFactory. getDb and close both act on that
 * same connection.
 */
public class DBFactory
{

  private static Log log = LogFactory.getLog(DBFactory.class);
  private final boolean debug = false;

  private Connection connection = null;
  private String appName;
  private String dbConfig;

  // provides a global type for a ditabase
  public enum DBType
  {
    MYSQL,
    POSTGRESQL,
    ORACLE
  }
  private DBType dbType;

  public DBFactory()
      throws DBException
  {
    // ConfigException is wrapped because this constructor declares only DBException.
    try
    {
      connection = DBConnectionFactory.connect();
    } catch (ConfigException x)
    {
      throw new DBException(x);
    }
  }

  public DBFactory(DataSource ds)
      throws DBException
  {
    connection = DBConnectionFactory.connect(ds);
  }

  /**
   *
   * @param owner
   * @throws DBException
   * @throws ConfigException
   */
  public DBFactory(String owner)
      throws DBException, ConfigException
  {
    // set up connection from within application
    connection = DBConnectionFactory.connect(owner);
  }

  /**
   * This constructor allows the user to decide on which config file to read
   * from within a given config path, such as the project directory or web folder
   *
   * @param configPath
   * @param owner
   * @throws DBException
   * @throws ConfigException
   */
  public DBFactory(String configPath, String owner)
      throws DBException, ConfigException
  {
    // set up connection from within application
    connection = DBConnectionFactory.connect(configPath, owner);
  }

  // getter of internal DB object
  public DB getDb()
      throws DBException
  {
    // Each call wraps the same connection. Closing this factory therefore affects every DB it has
    // returned.
    return new DB(connection);
  }

  // shut down function
  public void close()
  {
    DBConnectionFactory.close(connection);
  }
}
