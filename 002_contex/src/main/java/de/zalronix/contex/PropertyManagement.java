/*
 * Exposes CXProperties through the management interface so its shared static property set can be
 * purged, listed and changed at run time.
 */
package de.zalronix.contex;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertyManagement implements PropertyManagementMXBean {

  @Override
  public void purge() {
    CXProperties.purge();
  }

  @Override
  public Map<String, String> getProperties() {
    // Copies the entries into a new map of strings rather than returning the live Properties
    // object.
    Map<String, String> map = new HashMap<>();
    Properties properties = CXProperties.getProperties();
    Set<Object> keySet = properties.keySet();
    for(Object o: keySet) {
      map.put(o.toString(), properties.getProperty(o.toString()));
    }
    return map;
  }

  @Override
  public void setProperty(String key, String value) {
    CXProperties.getProperties().setProperty(key, value);
  }

}
