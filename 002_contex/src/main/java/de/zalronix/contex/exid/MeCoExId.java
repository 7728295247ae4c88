package de.zalronix.contex.exid;

/**
 * Ids of the Contex error messages carried by its exceptions.
 */
public enum MeCoExId {
	/** a Contex server cannot be reached or refused the request */
	MECO0002
}
