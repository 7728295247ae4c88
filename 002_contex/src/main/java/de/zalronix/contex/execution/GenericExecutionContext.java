/*
 * Map-backed ExecutionContext whose random UUID, fixed at construction, serves as its identifier.
 * The tenant is filled lazily with the default tenant on first read.
 */
package de.zalronix.contex.execution;

import de.zalronix.contex.execution.ctx.Tenant;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GenericExecutionContext implements ExecutionContext {

  private static final long serialVersionUID = 812615893704647425L;
  private final Map<Serializable, Serializable> map = new HashMap<>();
  private Tenant tenant;
  private final UUID id = UUID.randomUUID();

  @Override
  public void set(Serializable key, Serializable value) {
    map.put(key, value);
  }

  @Override
  public Serializable get(Serializable key) {
    return map.get(key);
  }

  @Override
  public <T> T get(Serializable key, Class<T> clazz) {
    // Class.cast throws ClassCastException when the stored value has another type, and returns
    // null for a missing key.
    return clazz.cast(get(key));
  }

  @Override
  public Collection<Serializable> getKeyNames() {
    // Returns the map's live key set view, not a copy.
    return map.keySet();
  }

  @Override
  public Tenant getTenant() {
    if (tenant == null) {
      tenant = Tenant.getDefaultTenant();
    }
    return tenant;
  }

  @Override
  public void setTenant(Tenant tenant) {
    // Null is rejected, so once a tenant is set it stays non-null; only getTenant's lazy default
    // covers an unset one.
    if (tenant != null) {
      this.tenant = tenant;
    } else {
      throw new IllegalArgumentException("Only non-null tenant is allowed!");
    }
  }

  @Override
  public void setTenant(String unit, String master) {
    setTenant(new Tenant(unit, master));
  }

  @Override
  public String getID() {
    return id.toString();
  }
}
