/*
 * Common Serializable supertype of the MX entities, with no mapped state of its own.
 */
package de.zalronix.contex.erms.db.entities;

import java.io.Serializable;

public class MXBase implements Serializable {

    private static final long serialVersionUID = 2340744996309337511L;

}
