/*
 * Stand-in for the ERMS client's task pane container, which is not available here; the plug-in
 * names the type only.
 */
package de.zalronix.mediatrix.api.interfaces.extensions;

public interface ITaskPaneContainer {
}
