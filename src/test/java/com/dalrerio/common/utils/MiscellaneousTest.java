/*
 * Tests the static helpers in Miscellaneous: file and folder creation, regex search in file text,
 * bean-to-text output, URL building, trimmed number parsing, empty checks and code masking. Files
 * go under a per-run folder inside user.home.
 */
package com.dalrerio.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.junit.Test;

public class MiscellaneousTest {

  /**
   * The nanoTime suffix keeps each run away from files left over by earlier runs.
   */
  static final String TMP = System.getProperty("user.home") + "/misc" + System.nanoTime() + "/";

  @Test
  public void createsFilesAndFolders() throws Exception {
    File made = Miscellaneous.createFile(TMP + "a/b/new.txt");
    assertTrue(made.isFile());
    // Creating a file that already exists must throw IOException, whether it is given as a path or
    // as a File.
    try {
      Miscellaneous.createFile(made.getPath());
      fail();
    } catch (IOException expected) {
    }
    try {
      Miscellaneous.createFile(made);
      fail();
    } catch (IOException expected) {
    }
    assertTrue(Miscellaneous.createFile(new File(TMP + "c/other.txt")).isFile());
    assertTrue(Miscellaneous.createFile("bare" + System.nanoTime() + ".txt").delete());
    // createPath makes the parent folders but leaves the file itself uncreated.
    File path = Miscellaneous.createPath(new File(TMP + "d/e/later.txt"));
    assertTrue(path.getParentFile().isDirectory());
    assertFalse(path.exists());
  }

  @Test
  public void findsTextInFiles() throws Exception {
    File f = PropertyConfigTest.write(TMP + "text.txt", "order 12 and 345");
    CharSequence cs = Miscellaneous.charSequencefromFile(f.getPath());
    assertEquals("order 12 and 345", cs.toString());
    // getString returns the first regex match, here 12, and returns null when nothing matches.
    assertEquals("12", Miscellaneous.getString("\\d+", cs));
    assertNull(Miscellaneous.getString("x", cs));
    assertTrue(new Miscellaneous().contains("and", cs));
    // contains uses a regex: the "or" in "order" is followed by "d", so no word boundary matches.
    assertFalse(new Miscellaneous().contains("or\\b", cs));
  }

  /**
   * The getter that throws is expected to be left out of the bean's text rather than breaking it.
   */
  public static class Bean implements Serializable {
    public String getName() {
      return "value";
    }

    public boolean isOpen() {
      return true;
    }

    public String getBroken() {
      throw new IllegalStateException();
    }
  }

  @Test
  public void writesBeansAsText() {
    String s = Miscellaneous.toString(new Bean());
    assertTrue(s, s.startsWith("{") && s.endsWith("}"));
    assertTrue(s, s.contains("name:\"value\""));
    assertTrue(s, s.contains("open:\"true\""));
    assertFalse(s, s.contains("broken"));
  }

  @Test
  public void buildsUrls() throws Exception {
    assertEquals("q=a+b", Miscellaneous.urlEncode("q", "a b"));
    assertEquals("a%26b", Miscellaneous.urlEncode("a&b"));
    assertEquals("", Miscellaneous.urlEncode("q", null));
    assertEquals("a?p=1", Miscellaneous.addParam("a", "p=1"));
    // A trailing "?" is not doubled; the boolean picks "?" (true) or "&" (false) as the joiner.
    assertEquals("a?p=1", Miscellaneous.addParam("a?", "p=1"));
    assertEquals("a?p=1", Miscellaneous.addParam("a", "p=1", true));
    assertEquals("a&p=1", Miscellaneous.addParam("a", "p=1", false));
  }

  @Test
  public void parsesNumbersAndEmpties() {
    // Surrounding spaces are trimmed before parsing.
    assertEquals(7, Miscellaneous.toInt(" 7 "));
    assertEquals(8L, Miscellaneous.toLong(" 8"));
    assertEquals(1.5f, Miscellaneous.tofloat("1.5 "), 0);
    assertEquals(2.5, Miscellaneous.toDouble(" 2.5"), 0);
    try {
      Miscellaneous.toInt("x");
      fail();
    } catch (NumberFormatException expected) {
    }
    assertTrue(Miscellaneous.isNull(null));
    assertTrue(Miscellaneous.isEmpty("  "));
    assertFalse(Miscellaneous.isEmpty(" a "));
    assertTrue(Miscellaneous.isNullOrEmpty(null));
    assertTrue(Miscellaneous.isNullOrEmpty(" "));
  }

  @Test
  public void masksCodes() {
    // For *339, every digit after the second star becomes @ while # stays; *333 and *334 mask only
    // the third field; *100 is left unchanged.
    assertEquals("*339*@@#@", Miscellaneous.mask("*339*12#5"));
    assertEquals("*333*1*@*3#", Miscellaneous.mask("*333*1*2*3#"));
    assertEquals("*334*1*@*3#", Miscellaneous.mask("*334*1*2*3#"));
    assertEquals("*100*1*2#", Miscellaneous.mask("*100*1*2#"));
  }
}
