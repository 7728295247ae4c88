package de.zalronix.contex.interfaces.document;

import java.io.Serializable;

/**
 * A document kept in a {@link de.zalronix.contex.impl.document.CDocumentContainer}.
 */
public interface CDocument extends Serializable {
}
