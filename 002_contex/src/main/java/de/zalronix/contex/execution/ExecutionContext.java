/*
 * Serializable per-execution state: a key/value store, a tenant with a two-string convenience
 * setter, and a string identifier for the context.
 */
package de.zalronix.contex.execution;

import de.zalronix.contex.execution.ctx.Tenant;

import java.io.Serializable;
import java.util.Collection;

public interface ExecutionContext extends Serializable {
  void set(Serializable key, Serializable value);

  Serializable get(Serializable key);

  <T> T get(Serializable key, Class<T> clazz);

  Collection<Serializable> getKeyNames();

  Tenant getTenant();

  void setTenant(Tenant tenant);

  void setTenant(String unit, String master);

  String getID();
}
