/*
 * Checked database error, built from a message or by wrapping another exception.
 */
package com.dalrerio.common.db;

public class DBException
    extends Exception
{

  public DBException(String msg)
  {
    super(msg);
  }

  public DBException(Exception msg)
  {
    super(msg);
  }
}
