/*
 * Wraps a java.util.Properties that is loaded once at construction from a file path, a File or a
 * stream, and answers lookups from it. Most static factories build a path under the user's home
 * directory and delegate to the constructors. An optional configid prefix, stored with a trailing
 * dot, is prepended by getProperty and by the typed getters built on it, while the IgnoreBase
 * methods and setProperty use keys as given. Missing keys throw ConfigException unless a default
 * overload is used, and store writes the current properties to the path or File given at
 * construction.
 */
package com.dalrerio.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Loads properties from a file or stream, optionally resolving keys under a
 * configid prefix.
 */
public class PropertyConfig {
  /**
   * Holds every loaded and set entry; getModel and entrySet expose this same object, so changes
   * made through them affect later lookups and store.
   */
  private Properties model = new Properties();

  // Path of the property file
  private String fileName;

  private File f;

  /**
   * Empty means no prefix; otherwise it ends with '.', so a configid of "db" turns the key "url"
   * into "db.url".
   */
  private String configid = "";

  /**
   * Read once when the class loads; the factories build their paths on it.
   */
  private static String home = System.getProperty("user.home");

  public PropertyConfig() {
  }

  public void setConfigid(String configid) {
    // The dot is added here and removed again by getConfigid, so setConfigid("db") followed by
    // getConfigid() returns "db".
    this.configid = configid + ".";
  }

  public String getConfigid() {
    return this.configid.endsWith(".") ? this.configid.substring(0, this.configid.length() - 1) : this.configid;
  }

  public static PropertyConfig loadWeb(final String appName) throws ConfigException {
	  // With appName "shop" the path ends in webs/shop/shop.properties: a directory and a file
	  // both named after the app.
	  return new PropertyConfig(String.format("%s/examplecorp/etc/baes/webs/%s/%s.properties", home, appName, appName));
  }
 
  public static PropertyConfig loadApp(final String appName) throws ConfigException {
	  return new PropertyConfig(String.format("%s/examplecorp/etc/baes/apps/%s/%s.properties", home, appName, appName));
  }
  
  public static PropertyConfig loadPlatform() throws ConfigException {
	return new PropertyConfig(home + "/examplecorp/etc/examplecorp.properties");
  }
  
  /**
   * Same file as loadPlatform(), but keys are read under the appName prefix.
   */
  public static PropertyConfig loadPlatform(final String appName) throws ConfigException {
		return new PropertyConfig(home + "/examplecorp/etc/examplecorp.properties", appName);
  }
  
  public static PropertyConfig load(final String path) throws ConfigException{
	  return new PropertyConfig(path);
  }
  
  public static PropertyConfig load(final File file)throws ConfigException{
	  return  new PropertyConfig(file);
  }

  /**
   * Reads the same file as the no-argument loadPlatform.
   */
  public static PropertyConfig loadCore() throws ConfigException {
    return new PropertyConfig(home + "/examplecorp/etc/examplecorp.properties");
  }

  public Properties getModel() {
    return this.model;
  }

  public PropertyConfig(final String path, final String configid) throws ConfigException {
    // A null configid means no prefix, matching the field's default.
    this.configid = configid != null ? configid + "." : "";
    this.fileName = path;
    f = new File(path);
    // Existence is checked up front so that a missing file gives a message naming the path instead
    // of a wrapped IOException.
    if (!f.exists())
      throw new ConfigException("The file " + path + " does not exist.");
    try (FileInputStream in = new FileInputStream(f)) {
      this.model.load(in);
    } catch (IOException ex) {
      throw new ConfigException(ex);
    }
  }
  
  /**
   * Sets no fileName or File, so getFileName returns null for configs built this way; the stream
   * is read but not closed here, so the caller must close it.
   */
  public PropertyConfig(final InputStream stream) throws ConfigException{
	  try {
		model.load(stream);
	} catch (IOException ex) {
		throw new ConfigException(ex);
	}
  }

  public PropertyConfig(final String path) throws ConfigException {
    this.fileName = path;
    f = new File(path);
    if (!f.exists())
      throw new ConfigException("The file " + path + " does not exist.");
    try (FileInputStream in = new FileInputStream(f)) {
      this.model.load(in);
    } catch (IOException ex) {
      throw new ConfigException(ex);
    }
  }

  /**
   * The File overloads leave fileName null, so store and getPath fall back to f.
   */
  public PropertyConfig(final File f, final String configid) throws ConfigException {
    this.configid = configid != null ? configid + "." : "";
    if (!f.exists())
      throw new ConfigException("The file " + f.getPath() + " does not exist.");
    try (FileInputStream in = new FileInputStream(f)) {
      this.f = f;
      this.model.load(in);
    } catch (IOException ex) {
      throw new ConfigException(ex);
    }
  }
  
  public PropertyConfig(final File f) throws ConfigException {
    if (!f.exists())
      throw new ConfigException("The file " + f.getPath() + " does not exist.");
    try (FileInputStream in = new FileInputStream(f)) {
      this.f = f;
      this.model.load(in);
    } catch (IOException ex) {
      throw new ConfigException(ex);
    }
  }

  public String getProperty(String name) throws ConfigException {
    // configid is trimmed but name is not. A missing key throws instead of returning null, and the
    // value is returned trimmed.
    String ret = this.model.getProperty(this.configid.trim() + name);
    if (ret == null)
      throw new ConfigException("Property '" + this.configid.trim() + name + "' was not defined in config " + this.fileName);
    return ret.trim();
  }

  /**
   * Stores k exactly as given, without the configid prefix, so getProperty only sees it when k
   * already carries the prefix.
   */
  public void setProperty(String k, String v) {
    model.setProperty(k, v);
  }

  /**
   * Looks up name exactly as given, ignoring the configid prefix.
   */
  public String getPropertyIgnoreBase(String name) throws ConfigException {
    String ret = this.model.getProperty(name);
    if (ret == null)
      throw new ConfigException("Property '" + name + "' was not defined in config " + this.fileName);
    return ret.trim();
  }

  /**
   * Parses a float from the unprefixed key; a malformed value throws NumberFormatException, not
   * ConfigException.
   */
  public float getFloatIgnoreBase(String name) throws ConfigException {
    return Float.parseFloat(getPropertyIgnoreBase(name));
  }

  /**
   * Typed getters read the prefixed key; a missing key throws ConfigException and a malformed
   * number throws NumberFormatException.
   */
  public int getInt(String name) throws ConfigException {
    return Integer.parseInt(getProperty(name));
  }

  public long getLong(String name) throws ConfigException {
    return Long.parseLong(getProperty(name));
  }

  public float getFloat(String name) throws ConfigException {
    return Float.parseFloat(getProperty(name));
  }

  /**
   * Any value other than true, ignoring case, gives false rather than an error.
   */
  public boolean getBoolean(String name) throws ConfigException {
    return Boolean.parseBoolean(getProperty(name));
  }

  /**
   * Falls back to def only when the key is missing; a value that is present but not true still
   * gives false.
   */
  public boolean getBoolean(String name, boolean def) {
    boolean b = false;
    try {
      b = Boolean.parseBoolean(getProperty(name));
    } catch (Exception nfe) {
      b = def;
    }
    return b;
  }

  /**
   * Catches both a missing key and a malformed number, so a value of "12x" gives def.
   */
  public int getInt(String name, int def) {
    int i = -1;
    try {
      i = Integer.parseInt(getProperty(name));
    } catch (Exception nfe) {
      i = def;
    }
    return i;
  }

  /**
   * def is an int that is widened to long when used.
   */
  public long getLong(String name, int def) {
    long l = -1;
    try {
      l = Long.parseLong(getProperty(name));
    } catch (Exception nfe) {
      l = def;
    }
    return l;
  }

  public float getFloat(String name, float def) {
    float fl = -1;
    try {
      fl = Float.parseFloat(getProperty(name));
    } catch (Exception nfe) {
      fl = def;
    }
    return fl;
  }

  /**
   * Every failure is caught, so the declared ConfigException is never thrown here; a null def
   * gives null, and any other result is trimmed.
   */
  public String getProperty(String name, String def) throws ConfigException {
    String ret = null;
    try {
      ret = getProperty(name);
    } catch (Exception nfe) {
      ret = def;
    }
    return ret != null ? ret.trim() : null;
  }

  public String getFileName() {
    return this.fileName;
  }

  public void store() throws IOException {
    // Without a fileName, the File given at construction is the target.
    if (Miscellaneous.isNullOrEmpty(fileName)) {
      try (FileOutputStream out = new FileOutputStream(this.f)) { this.model.store(out, ""); }
    } else {
      try (FileOutputStream out = new FileOutputStream(this.fileName)) { this.model.store(out, ""); }
    }
  }

  public String getPath() {
    // Unlike store, this returns an empty fileName as it is; only null falls back to f.
    return Miscellaneous.isNull(this.fileName) ? this.f.getPath() : this.fileName;
  }

  /**
   * Live view of the underlying Properties, so removals made through it change the model.
   */
  public Set<Map.Entry<Object, Object>> entrySet() {
    return this.model.entrySet();
  }
}
