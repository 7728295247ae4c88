/*
 * Stand-in for the ERMS host's directory of units (tenants in cloud mode), which is not available
 * here: this JVM runs one unit, named by the configuration key cx.unitname (default DEFAULT).
 */
package de.zalronix.base;

public class UnitDirectory {

	private static final UnitDirectory INSTANCE = new UnitDirectory();

	/** the unit this host runs */
	public static class UnitInfo {

		public String getCXUnitName() {
			return Global.getProperty("cx.unitname", "DEFAULT");
		}
	}

	public static UnitDirectory getInstance() {
		return INSTANCE;
	}

	public UnitInfo getUnitInfo() {
		return new UnitInfo();
	}
}
