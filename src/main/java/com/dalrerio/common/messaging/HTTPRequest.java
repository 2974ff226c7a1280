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
    StringBuilder body = new StringBuilder();
    try (InputStreamReader reader = new InputStreamReader(surl.openStream())) {
      // Reads the whole body, 2048 characters at a time, decoded with the platform default charset.
      // An empty body makes the first read return -1, giving "".
      int read;
      while ((read = reader.read(cb, 0, cb.length)) != -1) {
        // only keep the characters actually read
        body.append(cb, 0, read);
      }
    }
    return body.toString();
  }

}
