/*
 * Represents a tenant as a unit name and a master name, both required non-empty. Its text form is
 * "unit/master", and for values without a slash getIdentifier and the String constructor turn one
 * into the other. The no-argument constructor uses defaults taken from system properties.
 */
package de.zalronix.contex.execution.ctx;

import java.io.Serializable;

/**
 * Holds tennant related information.
 *
 */
public class Tenant implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read once when the class initializes, so setting the property later does not change it.
     */
    public static final String DEFAULT_UNIT = System.getProperty("de.zalronix.cloud.unit", "DEFAULT");

    private static final String DEFAULT_MASTER = System.getProperty("de.zalronix.cloud.master", "Master 1");

    private String unit;

    private String master;

    public Tenant() {
        this(DEFAULT_UNIT, DEFAULT_MASTER);
    }

    public Tenant(String identifier) {
        // String.split drops trailing empty parts, so "eu/" gives one part and is rejected here,
        // while "/m" gives two parts and is rejected by setUnit.
        String[] split = identifier.split("/");
        if (split.length != 2) {
            throw new IllegalArgumentException("Invalid tenant identifier '" + identifier + "'!");
        }
        setUnit(split[0]);
        setMaster(split[1]);
    }

    public Tenant(String unit, String master) {
        setUnit(unit);
        setMaster(master);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        if(unit == null || unit.isEmpty())
            throw new IllegalArgumentException("Only non-null not-empty unit is allowed!");
        this.unit = unit;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        if(master == null || master.isEmpty())
            throw new IllegalArgumentException("Only non-null not-empty master is allowed!");
        this.master = master;
    }

    public String getIdentifier() {
        return getUnit() + "/" + getMaster();
    }

    /**
     * Returns null unless de.zalronix.cloud.unit is set at call time; when it is set, the tenant
     * gets the defaults captured at class initialization.
     */
    public static Tenant getDefaultTenant() {
        String unit = System.getProperty("de.zalronix.cloud.unit");
        if(unit != null) {
            return new Tenant();
        }
        return null;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}
