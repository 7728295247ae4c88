package de.zalronix.contex.module.transfer;

import de.zalronix.contex.module.transfer.exception.XMLWriteException;

import java.io.OutputStream;

/**
 * Zum Generieren des XML für einen Modulexport.
 * S. auch {@link CXTransferableModule} und {@link ICXModuleUnmarshaller}.
 * 
 */
public interface ICXModuleMarshaller {

    /**
     * Methode schreibt den Beginn des XML-Dokuments.
     * 
     * @throws XMLWriteException
     *             Falls der Beginn nicht geschrieben werden konnte.
     */
    void writeStartXML() throws XMLWriteException;

    /**
     * Geschlossenes XML-Dokument.
     * 
     * @throws XMLWriteException
     *             siehe oben.
     */
    void writeEndXML() throws XMLWriteException;

    /**
     * Startet ein Module.
     * 
     * @param module
     *            Modul, welches mit Daten gefüllt wird.
     * @throws XMLWriteException
     *             Siehe oben.
     */
    void writeStartModule(CXTransferableModule module) throws XMLWriteException;

    /**
     * Beendet ein Module.
     * 
     * @throws XMLWriteException
     *             Siehe oben.
     */
    void writeEndModule() throws XMLWriteException;

    /**
     * Liefert den OutputStream, in den die Daten des Exports geschrieben werden.
     * 
     * @return OutputStream
     */
    OutputStream getOutputStream();
}
