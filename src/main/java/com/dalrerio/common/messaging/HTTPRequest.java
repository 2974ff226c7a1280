package com.dalrerio.common.messaging;

import java.io.InputStreamReader;
import java.net.URL;

public class HTTPRequest {

  public HTTPRequest() {
    super();
  }

  public static String getURL(String s) throws Exception {
    URL surl = new URL(s);
    char[] cb = new char[2048];
    InputStreamReader reader = new InputStreamReader(surl.openStream());
    StringBuilder pocket = new StringBuilder();
    // Makes a single read of at most 2048 characters, decoded with the platform default charset.
    // An empty body makes read return -1, giving "".
    int read = reader.read(cb, 0, cb.length);
    // only keep the characters actually read
    if (read > 0) {
      pocket.append(cb, 0, read);
    }
    return pocket.toString();
  }

}
