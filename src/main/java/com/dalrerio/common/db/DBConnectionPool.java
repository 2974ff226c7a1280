package com.dalrerio.common.db;

import com.dalrerio.common.utils.ConfigException;
import com.dalrerio.common.utils.PropertyConfig;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one static JDBC connection and the config it came from. Every init overload replaces both,
 * so all callers share the connection opened last.
 */
public class DBConnectionPool
{

  private static final Log log = LogFactory.getLog(DBConnectionPool.class);
  private static PropertyConfig config = null;
  private static Connection connection = null;

  /**
   * This method allows the library to access a foreign properties file such as
   * one used within a WAR
   *
   * @param appName Name of the properties file without the extension
   * @param web Whether this properties file is a web (WAR) properties file
   * @throws ConfigException
   * @throws DBException
   */
  public static void init(String appName, boolean web)
      throws ConfigException, DBException
  {
    config = web ? PropertyConfig.loadWeb(appName) : PropertyConfig.loadApp(appName);
    initDriverClass();
  }

  /**
   * This method allows the library to load up a configuration file from the
   * same predefined path AND choose the name of the config file.
   *
   * @param appName
   * @throws ConfigException
   * @throws DBException
   */
  public static void init(String appName)
      throws ConfigException, DBException
  {
    config = PropertyConfig.loadPlatform(appName);
    initDriverClass();
  }

  /**
   * This method allows the library commons configuration file to be set up
   * arbitrarily
   *
   * @param configPath
   * @param appName
   * @throws com.dalrerio.common.db.DBException
   * @throws com.dalrerio.common.utils.ConfigException
   */
  public static void init(String configPath, String appName)
      throws DBException, ConfigException
  {
    config = new PropertyConfig(configPath, appName);
    initDriverClass();
  }
  
  public static String getConfigPath(){
    return config.getPath();
  }

  /**
   * This initializes the Configuration Datbase connection or other in a
   * multi-threaded application. Not required for connections to multiple/other
   * configuration database. NOTE: - All property filenames must contain
   * [database.] as per other libraries.
   *
   * @throws ConfigException
   * @throws DBException
   */
  public static void init()
      throws ConfigException, DBException
  {
    config = PropertyConfig.loadPlatform();
    System.out.println(getConfig().getFileName());
    log.debug(getConfig().getFileName());
    initDriverClass();
  }

  /**
   * Once a specific config file has been loaded up, ready it for usage.
   *
   * @throws DBException
   */
  private static void initDriverClass()
      throws DBException
  {
    try
    {
      String dbDriver = getConfig().getProperty("database.driver");
      String dbUri = getConfig().getProperty("database.connection.url");
      String dbUser = getConfig().getProperty("database.username", "");
      String dbPass = getConfig().getProperty("database.password", "");

      // Username and password are optional, but driver and URL are required. A missing one fails
      // before any driver class is loaded.
      if (dbDriver == null || dbUri == null)
      {
        throw new DBException("Please, ensure that properties 'database.driver' "
            + "and 'database.connection.url' are defined in "
            + getConfig().getFileName());
      }

      // Loading the driver class lets it register with DriverManager before the URL is resolved.
      Class.forName(dbDriver).newInstance();

      // Credentials are sent only when both are set and not empty. Otherwise the URL alone is used.
      if (!dbUser.isEmpty() && !dbPass.isEmpty())
      {
        connection = DriverManager.getConnection(dbUri, dbUser, dbPass);
      } else
      {
        connection = DriverManager.getConnection(dbUri);
      }
      System.out.println("Pool initialized.");
      log.debug("Pool initialized.");
    } catch (Exception ex)
    {
      // Every failure reaches callers as DBException, including a missing driver class, a refused
      // connection, or a null config.
      throw new DBException(ex);
    }
  }

  public static Connection getConnection()
      throws DBException
  {
    // This check is also false for null, so the first call opens the connection. An init overload
    // must have run first; otherwise config is null and this throws DBException.
    if (!(connection instanceof Connection))
    {
      initDriverClass();
    }
    return connection;
  }

  /**
   * Closes any JDBC resource passed in. Other objects and null are ignored.
   */
  public static void close(Object closeable)
  {
    // SQLException is swallowed so that cleanup in finally blocks cannot replace the caller's own
    // exception.
    try
    {
      if (closeable instanceof Connection)
      {
        ((Connection) closeable).close();
      }
      // These checks are not exclusive. A CallableStatement also passes the Statement check, and
      // JDBC treats closing an already closed statement as a no-op.
      if (closeable instanceof CallableStatement)
      {
        ((CallableStatement) closeable).close();
      }
      if (closeable instanceof Statement)
      {
        ((Statement) closeable).close();
      }
      if (closeable instanceof ResultSet)
      {
        ((ResultSet) closeable).close();
      }
    } catch (SQLException x)
    {
      // ignore
    }
  }

  /**
   * Performs a shutdown of jdbc connection properly
   */
  public static void close()
  {
    try
    {
      if (connection instanceof Connection)
      {
        connection.close();
      }
    } catch (SQLException x)
    {
      // ignore
    }
  }

  public static PropertyConfig getConfig()
  {
    return config;
  }

}
