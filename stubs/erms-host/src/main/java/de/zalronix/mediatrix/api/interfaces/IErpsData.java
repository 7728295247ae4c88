/*
 * Stand-in for the ERMS host's common type of its stored objects (projects, customers, cases,
 * questions ...), which is not available here.
 */
package de.zalronix.mediatrix.api.interfaces;

import java.io.Serializable;

public interface IErpsData extends Serializable {
}
