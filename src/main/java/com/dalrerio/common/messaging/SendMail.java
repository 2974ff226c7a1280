package com.dalrerio.common.messaging;

import com.dalrerio.common.utils.ConfigException;
import com.dalrerio.common.utils.Miscellaneous;
import com.dalrerio.common.utils.PropertyConfig;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * This class acts as a wrapper for sending mail objects through an SMTP server.
 * It allows the setting up of a SMTP mailing list to be sent to variously.
 */
public class SendMail
    implements Runnable
{

  /**
   * All mail settings are static. init and the setters for sender, subject, mailing list and
   * content therefore affect every instance.
   */
  private static Properties mailProps = null;
  private static PropertyConfig config = null;
  private static String username;
  private static String password;

  /**
   * The purpose of this initializer method is to initialize the mail's properties and data structures.
   * It could be called just once when the class is loaded. It is regarded as a static initializer.
   *
   * @param appName
   */
  public static void init(String appName)
      throws ConfigException
  {
    // This is the JVM-wide system Properties object, so every key set below becomes visible to the
    // whole process.
    mailProps = System.getProperties();

    // A null or empty appName falls back to the default platform config.
    config = Miscellaneous.isNullOrEmpty(appName) ? PropertyConfig.loadPlatform()
        : PropertyConfig.loadPlatform(appName);
    boolean useAuth = config.getBoolean("mail.smtp.issecured", false);
    boolean useProxy = config.getBoolean("mail.smtp.useproxy", false);
    boolean useSSL = config.getBoolean("mail.smtp.usessl", false);

    sender = config.getProperty("mail.smtp.sender", "");
    generalSubject = config.getProperty("mail.smtp.subject", "");
    mailingList = config.getProperty("mail.smtp.cc.list", "");
    mailContent = config.getProperty("mail.content", "");

    // Properties rejects null values, so mail.smtp.host and mail.smtp.port must be configured or
    // init throws NullPointerException.
    mailProps.setProperty("mail.smtp.host", config.getProperty("mail.smtp.host"));
    mailProps.setProperty("mail.smtp.port", config.getProperty("mail.smtp.port"));

    // use a secured connection
    if (useSSL)
    {
      mailProps.put("mail.smtp.starttls.enable", "true");
      mailProps.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
    }

    // some servers don't require login
    if (useAuth)
    {
      // Credentials are read only when mail.smtp.issecured is true. Otherwise the static fields
      // keep whatever an earlier init left in them.
      mailProps.put("mail.smtp.auth", "true");
      username = config.getProperty("mail.smtp.username");
      password = config.getProperty("mail.smtp.password");
    }

    // use proxy host and port
    if (useProxy)
    {
      // Proxy host and port must be configured when mail.smtp.useproxy is true, since null values
      // throw here too.
      mailProps.put("mail.smtp.proxy.port", config.getProperty("mail.smtp.proxy.port"));
      mailProps.put("mail.smtp.proxy.host", config.getProperty("mail.smtp.proxy.host"));
      mailProps.put("http.proxySet", "true");
    }

    mailProps.setProperty("mail.debug", config.getProperty("mail.smtp.debug", "false")); // show more logs
  }
  private static String sender;

  /**
   * SECTION: MUTATORS
   */
  public String getMailContent()
  {
    return mailContent;
  }

  public void setMailContent(String aMailContent)
  {
    mailContent = aMailContent;
  }

  public String getMailingList()
  {
    return mailingList;
  }

  public void setMailingList(String aMailingList)
  {
    mailingList = aMailingList;
  }

  public String getGeneralSubject()
  {
    return generalSubject;
  }

  public void setGeneralSubject(String aGeneralSubject)
  {
    generalSubject = aGeneralSubject;
  }

  public String getSender()
  {
    return sender;
  }

  public void setSender(String aSender)
  {
    sender = aSender;
  }
  private static String generalSubject;
  private static String mailingList;
  private static String mailContent;

  private String text = null;
  private String from = null;
  private String subject = null;
  private String[] to = null;
  private File attachment = null;

  /**
   * Sends email message using the prepared session information. Used to plain
   * text emails and with message Bodies + single attachments.
   *
   * @return
   */
  private boolean send(MimeMessage mm)
      throws MessagingException
  {
    // Always returns true once Transport.send completes. Failures surface only as
    // MessagingException.
    Transport.send(mm);
    return true;
  }

  private MimeMessage prepMessage()
      throws AddressException, MessagingException
  {
    // This is for the To: recipient
    InternetAddress[] recipients = new InternetAddress[getTo().length];
    // to and from must be set before sending, or this throws NullPointerException. Each address is
    // parsed, and malformed syntax throws AddressException before any session is built.
    for (int i = 0; i < getTo().length; i++)
    {
      recipients[i] = new InternetAddress(getTo()[i]);
    }
    // A new session is built per message from the shared properties. The authenticator reads the
    // static username and password only when the transport asks for them.
    Session session = Session.getInstance(mailProps, new Authenticator()
    {
      @Override
      protected PasswordAuthentication getPasswordAuthentication()
      {
        return new PasswordAuthentication(username, password);
      }
    });

    MimeMessage message = new MimeMessage(session);
    message.setFrom(new InternetAddress(getFrom()));
    message.addRecipients(Message.RecipientType.TO, recipients);
    message.setSubject(getSubject());

    return message;
  }

  /**
   * Constructors for the 'SendMail' class.
   */
  public SendMail()
  {
  }

  public SendMail(String from, String[] to, String subject, String text)
      throws AddressException, MessagingException
  {
    this.from = from;
    // The caller's array is kept by reference, not copied.
    this.to = to;
    this.subject = subject;
    this.text = text;
    this.attachment = null;
  }

  public SendMail(String from, String[] to, String subject, String text, File attachment)
      throws
      AddressException,
      MessagingException
  {
    this.from = from;
    this.to = to;
    this.subject = subject;
    this.text = text;
    this.attachment = attachment;
  }

  /**
   * Specialized mailing usage for 'with-attachment' emails.
   *
   * @return
   */
  private boolean sendWithAttachment()
      throws MessagingException
  {
    // prepare mailing infrastructure with this message
    MimeMessage message = prepMessage();
    // The HTML body part is added first, so attachments always follow it in the multipart.
    BodyPart messageBodyPart = new MimeBodyPart();
    // Now set the actual message
    messageBodyPart.setContent(getText(), "text/html"); // putting html tags
    // Create a multipart message

    Multipart multipart = new MimeMultipart();
    // Set text message part
    multipart.addBodyPart(messageBodyPart);

    // A regular file goes as one attachment; any other path is listed as a directory. A path that
    // is neither makes listFiles return null, and the loop then throws.
    if (attachment.isFile())
    { // attach to the mail one file
      // Part two is attachment
      messageBodyPart = new MimeBodyPart();
      DataSource source = new FileDataSource(getAttachment());
      messageBodyPart.setDataHandler(new DataHandler(source));
      messageBodyPart.setFileName(getAttachment().getName());
      multipart.addBodyPart(messageBodyPart);
    } else
    { // attach to the mail al; files in a supplied folder
      File[] attachments = attachment.listFiles();
      // Entries are attached in listFiles order, which is unspecified. An empty directory sends
      // only the body.
      for (File f : attachments)
      {
        messageBodyPart = new MimeBodyPart();
        DataSource source = new FileDataSource(f);
        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(f.getName());
        multipart.addBodyPart(messageBodyPart);
      }
    }

    // Send the complete message parts
    message.setContent(multipart);

    // send the final and complete mail now
    return send(message);
  }

  /**
   * Sends non-attachment emails
   *
   * @return
   * @throws MessagingException
   */
  private boolean sendPlain()
      throws MessagingException
  {

    // prepare mailing infrastructure with this message
    MimeMessage message = prepMessage();
    // The text is sent as text/html even when no attachment is present.
    message.setContent(getText(), "text/html"); // putting html tags

    // send the final and complete mail now
    return send(message);
  }

  /**
   * Runnable.run cannot throw checked exceptions, so send failures are only printed and the caller
   * is never told.
   */
  @Override
  public void run()
  {
    boolean sent = false;
    try
    {
      // no attachment
      if (Miscellaneous.isNull(getAttachment()))
      {
        sent = sendPlain();
      }
      // with attachment
      else
      {
        sent = sendWithAttachment();
      }

      if (sent)
      {
        // Only reached after a send without exception, since both send paths return true.
        System.out.println("Message sent!");
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /* (non-javadoc)
   * MUTATORS
   */
  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getFrom()
  {
    return from;
  }

  public void setFrom(String from)
  {
    this.from = from;
  }

  public String getSubject()
  {
    return subject;
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public String[] getTo()
  {
    return to;
  }

  public void setTo(String[] to)
  {
    this.to = to;
  }

  public File getAttachment()
  {
    return attachment;
  }

  public void setAttachment(File attachment)
  {
    this.attachment = attachment;
  }
}
