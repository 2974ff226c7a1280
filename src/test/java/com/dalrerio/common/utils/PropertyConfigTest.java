/*
 * Tests PropertyConfig: typed reads under a key prefix with defaults, failures on missing files,
 * loading from each settings location under the home folder, and writing changes back with store.
 * write is shared with other test classes to lay down settings files.
 */
package com.dalrerio.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class PropertyConfigTest {

  static final String ETC = System.getProperty("user.home") + "/examplecorp/etc/";

  /** Writes text to path, making its folders first. */
  public static File write(String path, String text) throws Exception {
    File f = new File(path);
    f.getParentFile().mkdirs();
    try (FileWriter w = new FileWriter(f)) {
      w.write(text);
    }
    return f;
  }

  @Test
  public void readsTypedValuesUnderThePrefix() throws Exception {
    // Values are trimmed (" 7 " reads as 7), and TRUE parses case-insensitively.
    File f = write(ETC + "typed.properties", "app.n= 7 \napp.on=TRUE\napp.f=1.5\napp.bad=x\nplain=p\n");
    PropertyConfig c = new PropertyConfig(f.getPath(), "app");
    assertEquals("7", c.getProperty("n"));
    assertEquals(7, c.getInt("n"));
    assertEquals(7L, c.getLong("n"));
    assertEquals(1.5f, c.getFloat("f"), 0);
    assertTrue(c.getBoolean("on"));
    // getPropertyIgnoreBase reads the key without the prefix, while getProperty("plain") looks up
    // app.plain, which does not exist, and throws.
    assertEquals("p", c.getPropertyIgnoreBase("plain"));
    assertEquals(3, c.getInt("missing", 3));
    // The default applies both when the key is missing and when the value is not a number.
    assertEquals(3, c.getInt("bad", 3));
    assertEquals(4L, c.getLong("missing", 4));
    assertEquals(2.5f, c.getFloat("missing", 2.5f), 0);
    assertTrue(c.getBoolean("missing", true));
    // "x" parses as false instead of falling back to the default.
    assertFalse(c.getBoolean("bad", true));
    // The default is trimmed too.
    assertEquals("d", c.getProperty("missing", " d "));
    try {
      c.getProperty("plain");
      fail();
    } catch (ConfigException expected) {
    }
    try {
      c.getInt("bad");
      fail();
    } catch (NumberFormatException expected) {
    }
  }

  @Test
  public void missingFileFails() throws Exception {
    try {
      new PropertyConfig(ETC + "none.properties");
      fail();
    } catch (ConfigException expected) {
    }
    try {
      PropertyConfig.load(new File(ETC + "none.properties"));
      fail();
    } catch (ConfigException expected) {
    }
  }

  @Test
  public void loadsEachPlaceUnderTheHomeFolder() throws Exception {
    write(ETC + "examplecorp.properties", "k=platform\napp.k=prefixed\n");
    write(ETC + "baes/apps/shop/shop.properties", "k=app\n");
    write(ETC + "baes/webs/site/site.properties", "k=web\n");
    // loadPlatform and loadCore both read the platform file; with a prefix, loadPlatform reads the
    // app.k key.
    assertEquals("platform", PropertyConfig.loadPlatform().getProperty("k"));
    assertEquals("platform", PropertyConfig.loadCore().getProperty("k"));
    assertEquals("prefixed", PropertyConfig.loadPlatform("app").getProperty("k"));
    assertEquals("app", PropertyConfig.loadApp("shop").getProperty("k"));
    assertEquals("web", PropertyConfig.loadWeb("site").getProperty("k"));
    assertEquals("stream", new PropertyConfig(new ByteArrayInputStream("k=stream".getBytes())).getProperty("k"));
  }

  @Test
  public void storeWritesTheFileBack() throws Exception {
    File f = write(ETC + "stored.properties", "a=1\n");
    PropertyConfig byPath = PropertyConfig.load(f.getPath());
    byPath.setProperty("b", "2");
    byPath.store();
    // A null prefix reads unprefixed keys; each store writes back to the file that was loaded.
    PropertyConfig byFile = new PropertyConfig(f, null);
    assertEquals("2", byFile.getProperty("b"));
    byFile.setProperty("c", "3");
    byFile.store();
    assertEquals("3", new PropertyConfig(f).getProperty("c"));
    assertEquals("1", PropertyConfig.load(f).getProperty("a"));
  }
}
