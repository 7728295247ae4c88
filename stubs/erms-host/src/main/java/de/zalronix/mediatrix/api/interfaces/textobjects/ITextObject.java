/*
 * Stand-in for the ERMS host's text object (a reusable answer text), which is not available here.
 */
package de.zalronix.mediatrix.api.interfaces.textobjects;

public interface ITextObject {
}
