/*
 * Management contract for purging, listing and setting configuration properties.
 */
package de.zalronix.contex;

import java.util.Map;

public interface PropertyManagementMXBean {

  void purge();
  
  Map<String, String> getProperties();
  
  void setProperty(String key, String value);

}
