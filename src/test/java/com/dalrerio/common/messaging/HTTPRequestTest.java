/*
 * Checks the URL fetch helpers against a JDK HttpServer bound to loopback. Each test starts a
 * fresh server on a free port and stops it afterwards. The handler records every request URI in
 * asked and answers "hello\nworld", or 3000 'x' characters for /long.
 */
package com.dalrerio.common.messaging;

import static org.junit.Assert.assertEquals;

import com.dalrerio.common.utils.Miscellaneous;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HTTPRequestTest
{

  HttpServer server;
  String base;
  final List<String> asked = new ArrayList<String>();

  @Before
  public void start() throws Exception
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler()
    {
      @Override
      public void handle(HttpExchange x) throws java.io.IOException
      {
        asked.add(x.getRequestURI().toString());
        // A char array of 3000 zero chars, with each replaced by 'x', builds the long body.
        String text = x.getRequestURI().getPath().equals("/long") ? new String(new char[3000]).replace('\0', 'x') : "hello\nworld";
        byte[] body = text.getBytes("UTF-8");
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody())
        {
          out.write(body);
        }
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stop()
  {
    server.stop(0);
  }

  @Test
  public void fetchesTheBody() throws Exception
  {
    assertEquals("hello\nworld", HTTPRequest.getURL(base + "/a"));
    // Unlike HTTPRequest.getURL, this helper returns each line followed by a newline.
    assertEquals("hello\nworld\n", Miscellaneous.getURL(base + "/b"));
    Miscellaneous.pushURL(Miscellaneous.addParam(base + "/c", Miscellaneous.urlEncode("q", "a b")));
    assertEquals("[/a, /b, /c?q=a+b]", asked.toString());
    assertEquals(3000, HTTPRequest.getURL(base + "/long").length());
  }
}
