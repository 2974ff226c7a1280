/*
 * Each test starts a GreenMail SMTP server on a free port, rewrites the settings file with its
 * host and port, and reloads them with SendMail.init before sending. send runs SendMail on the
 * test thread and checks subject and recipients, and parts unpacks the multipart body into its
 * sorted attachment names. The proxy test replaces the proxy with a bare ServerSocket and reads
 * what the sender first writes to it.
 */
package com.dalrerio.common.messaging;

import static org.junit.Assert.assertEquals;

import com.dalrerio.common.utils.PropertyConfigTest;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sends through SendMail to a GreenMail SMTP server on a free loopback port, configured in the
 * settings file that SendMail.init reads.
 */
public class SendMailTest
{

  static final String TMP = System.getProperty("user.home") + "/mail/";
  GreenMail smtp;

  @Before
  public void start() throws Exception
  {
    smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    PropertyConfigTest.write(System.getProperty("user.home") + "/examplecorp/etc/examplecorp.properties",
        "app.mail.smtp.host=127.0.0.1\napp.mail.smtp.port=" + smtp.getSmtp().getPort() + "\n");
    // Called after the file is written so that the new port is picked up.
    SendMail.init("app");
  }

  @After
  public void stop()
  {
    smtp.stop();
  }

  MimeMessage send(File attachment) throws Exception
  {
    new SendMail("from@example.com", new String[]{"a@example.com", "b@example.com"}, "Hello",
        "<b>Hi</b>", attachment).run();
    // A single send to two recipients shows up as two received messages.
    assertEquals(2, smtp.getReceivedMessages().length);
    MimeMessage m = smtp.getReceivedMessages()[0];
    assertEquals("Hello", m.getSubject());
    assertEquals("[a@example.com, b@example.com]", Arrays.toString(m.getAllRecipients()));
    return m;
  }

  static List<String> parts(MimeMessage m) throws Exception
  {
    // With an attachment, the content is multipart: part 0 is the HTML body and the rest are
    // files. Names are sorted because a folder listing has no fixed order.
    Multipart mp = (Multipart) m.getContent();
    assertEquals("<b>Hi</b>", mp.getBodyPart(0).getContent());
    List<String> names = new ArrayList<String>();
    for (int i = 1; i < mp.getCount(); i++)
    {
      names.add(mp.getBodyPart(i).getFileName());
    }
    Collections.sort(names);
    return names;
  }

  @Test
  public void sendsHtmlBody() throws Exception
  {
    MimeMessage m = send(null);
    // With no attachment, the content is the HTML string itself rather than a multipart.
    assertEquals("<b>Hi</b>", m.getContent());
  }

  @Test
  public void attachesOneFile() throws Exception
  {
    File f = PropertyConfigTest.write(TMP + "one/report.txt", "numbers");
    assertEquals(Arrays.asList("report.txt"), parts(send(f)));
  }

  @Test
  public void attachesEveryFileOfAFolder() throws Exception
  {
    PropertyConfigTest.write(TMP + "all/a.txt", "a");
    PropertyConfigTest.write(TMP + "all/b.txt", "b");
    assertEquals(Arrays.asList("a.txt", "b.txt"), parts(send(new File(TMP + "all"))));
  }

  @Test
  public void connectsThroughTheConfiguredProxy() throws Exception
  {
    int port = smtp.getSmtp().getPort();
    try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      // The timeout makes accept fail instead of hanging if the sender never connects.
      proxy.setSoTimeout(5000);
      PropertyConfigTest.write(System.getProperty("user.home") + "/examplecorp/etc/examplecorp.properties",
          "app.mail.smtp.host=127.0.0.1\napp.mail.smtp.port=" + port + "\napp.mail.smtp.useproxy=true"
          + "\napp.mail.smtp.proxy.host=127.0.0.1\napp.mail.smtp.proxy.port=" + proxy.getLocalPort() + "\n");
      SendMail.init("app");
      // Runs on its own thread because this thread must accept on the proxy at the same time.
      Thread sender = new Thread(new SendMail("from@example.com", new String[]{"a@example.com"}, "Hello", "Hi"));
      sender.start();
      try (Socket s = proxy.accept())
      {
        // The first line must be an HTTP CONNECT to the SMTP host and port. The fake proxy then
        // closes without replying, so no message arrives.
        assertEquals("CONNECT 127.0.0.1:" + port + " HTTP/1.1",
            new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
      }
      sender.join();
      assertEquals(0, smtp.getReceivedMessages().length);
    } finally
    {
      // Clears the proxy properties so that later tests in the same JVM connect directly.
      System.clearProperty("mail.smtp.proxy.host");
      System.clearProperty("mail.smtp.proxy.port");
    }
  }
}
