/*
 * Stand-in for the ERMS client's wizard step, which is not available here; the plug-in names the
 * type only.
 */
package de.zalronix.mediatrix.api.interfaces.extensions;

public interface IWizardStep {
}
