/*
 * Stand-in for the ERMS host's business rule helper, which is not available here: a rule
 * interface's long name is its class name.
 */
package de.zalronix.mediatrix.modules.businessrules.tools;

public class RuleHelper {

	public static String getLongName(Class<?> ruleInterface) {
		return ruleInterface.getName();
	}
}
