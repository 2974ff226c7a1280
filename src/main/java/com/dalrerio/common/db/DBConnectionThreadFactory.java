/*
 * Creates a plain thread for each submitted task and raises it to the highest scheduling priority.
 */
package com.dalrerio.common.db;

import java.util.concurrent.ThreadFactory;

public class DBConnectionThreadFactory implements ThreadFactory
{
  
  public DBConnectionThreadFactory(){
    super();
  }
  
  @Override
  public Thread newThread(Runnable r){
    Thread t = new Thread(r);
    t.setPriority(Thread.MAX_PRIORITY);
    return t;
  }

}
