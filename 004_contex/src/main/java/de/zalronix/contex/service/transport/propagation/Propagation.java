/*
 * Contract for state that is captured, reinstalled and then cleared around remote calls.
 */
package de.zalronix.contex.service.transport.propagation;

import java.io.Serializable;

public interface Propagation extends Serializable {
    public void store();
    public void restore();
    public void clear();
}
