/*
 * Stand-in for the ERMS host's description of a repeatable (scheduled) extension function, which
 * is not available here; the plug-in names the type only.
 */
package de.zalronix.check;

public class RepeatableInfos {
}
