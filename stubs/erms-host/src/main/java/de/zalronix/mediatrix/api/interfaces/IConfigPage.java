/*
 * Stand-in for the ERMS host's configuration page of an extension, which is not available here;
 * the plug-in names the type only.
 */
package de.zalronix.mediatrix.api.interfaces;

public interface IConfigPage {
}
