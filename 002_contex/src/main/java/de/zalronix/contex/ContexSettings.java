/*
 * Stores per-user values in the Java Preferences node for this package, including window bounds
 * encoded as text. The data directory and debug flag are read from CXProperties instead of the
 * preferences.
 */
package de.zalronix.contex;

import java.awt.Rectangle;
import java.io.File;
import java.util.prefs.Preferences;

/**
 * User specific settings for contex
 * 
 */
public class ContexSettings {

  static Preferences prefs = Preferences.userNodeForPackage(ContexSettings.class);

  public static String getProperty(String key) {
    return getProperty(key, null);
  }

  public static void setProperty(String key, String value) {
    prefs.put(key, value);
  }

  public static Rectangle getBoundsProperty(String key) {
    String value = getProperty(key);
    if (value == null) {
      return null;
    }
    // Bounds are stored as x#y#width#height, e.g. "10#20#800#600". A value that does not split
    // into exactly four parts yields null, and a non-numeric part makes parseInt throw
    // NumberFormatException.
    String[] points = value.split("#");
    if (points.length != 4) {
      return null;
    }

    Rectangle r = new Rectangle();
    r.setBounds(
        Integer.parseInt(points[0]),
        Integer.parseInt(points[1]),
        Integer.parseInt(points[2]),
        Integer.parseInt(points[3]));
    return r;
  }

  public static void setBoundsProperty(String key, Rectangle r) {
    // The casts drop fractions so the string can be parsed back by getBoundsProperty.
    String value = "" + (int) r.getX() + "#" + (int) r.getY() + "#" + (int) r.getWidth() + "#" + (int) r.getHeight();
    setProperty(key, value);
  }

  public static File getDatadir() {
    return new File(CXProperties.getProperty("datadir"));
  }

  public static String getProperty(String key, String defaultValue) {
    return prefs.get(key, defaultValue);
  }

  public static boolean debug() {
    // The match is exact and case-sensitive, so "TRUE" gives false.
    return CXProperties.getProperty("contex.debug", "false").equals("true");
  }

  public static void resetDebug(boolean debug) {
    CXProperties.setProperty("contex.debug", ""+debug);
  }
}
