/*
 * Stand-in for the ERMS host's business rule runner, which is not available here: a rule's
 * instance is a new object of the class the rule names; no rule has no instance.
 */
package de.zalronix.mediatrix.modules.businessrules.tools;

import de.zalronix.mediatrix.data.rule.Rule;

public class RuleInvoker {

	public static Object getInstance(Rule rule) throws Exception {
		return rule == null ? null : Class.forName(rule.getClassName()).newInstance();
	}
}
