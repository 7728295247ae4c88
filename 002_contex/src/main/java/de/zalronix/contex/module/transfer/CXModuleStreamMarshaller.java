package de.zalronix.contex.module.transfer;

import de.zalronix.contex.module.transfer.exception.XMLWriteException;

import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * <p>
 * Diese Klasse erleichtert das Speichern der Daten für den Export. Dabei werden sowohl der OutputStream als auch der
 * XMLStreamWriter als Parameter mitgegeben.
 * </p>
 * <p>
 * Dieser Marshaller ist für einen XML-Export konzipiert (s. auch {@link CXModuleStreamUnmarshaller}). Das Schreiben
 * der XML-Tags übernimmt dabei der übergebene {@link XMLStreamWriter}.
 * </p>
 * 
 */
public class CXModuleStreamMarshaller implements ICXModuleMarshaller {

    /**
     * OutputStream für die Daten des Exports.
     */
    private final OutputStream out;

    /** Schreibt die XML-Struktur des Exports. */
    private final XMLStreamWriter xmlStreamWriter;

    /**
     * <p>
     * Konstruktor.
     * </p>
     * 
     * @param out
     *            {@link OutputStream}, in welchen geschrieben wird.
     * @param xmlStreamWriter
     *            Objekt, welches den XML-Output schreibt.
     */
    public CXModuleStreamMarshaller(final OutputStream out, final XMLStreamWriter xmlStreamWriter) {
        // Only stored. The marshaller neither opens nor closes the stream or the writer, so their
        // owner must flush and close them.
        this.out = out;
        this.xmlStreamWriter = xmlStreamWriter;
    }

    /**
     * <p>
     * Diese Methode legt den Header an, also den Anfang des XML-Dokuments.
     * </p>
     * 
     * @throws XMLWriteException
     *             Wird geworfen, wenn der Start-Tag nicht geschrieben werden konnte.
     */
    @Override
    public void writeStartXML() throws XMLWriteException {
        // This leaves cxModuleDataCollection and modules open. writeEndXML depends on
        // writeEndDocument to close every open element.
        try {
            xmlStreamWriter.writeStartDocument("UTF-8", "1.0");
            xmlStreamWriter.writeStartElement("cxModuleDataCollection");
            xmlStreamWriter.writeStartElement("modules");
        } catch (XMLStreamException e) {
            throw new XMLWriteException(e);
        }
    }

    /**
     * <p>
     * Schlusssatz des XML-Dokuments.
     * </p>
     * 
     * @throws XMLWriteException
     *             Falls das Ende nicht geschrieben werden konnte.
     */
    @Override
    public void writeEndXML() throws XMLWriteException {
        try {
            // writeEndDocument closes all elements still open, including cxModuleDataCollection
            // and modules.
            xmlStreamWriter.writeEndDocument();
        } catch (XMLStreamException e) {
            throw new XMLWriteException(e);
        }
    }

    /**
     * <p>
     * Diese Methode leitet ein Modul ein und vermerkt Klasse und Version des Moduls als Attribute.
     * </p>
     * 
     * @param module
     *            Modul, was das Dokument geschrieben hat (zum Rückimport Modulvermerk an passendes Modul).
     * @throws XMLWriteException
     *             Falls der Start des Moduls nicht geschrieben werden konnte.
     */
    @Override
    public void writeStartModule(final CXTransferableModule module) throws XMLWriteException {
        try {
            // The attribute order matters. CXModuleStreamUnmarshaller reads moduleClass as
            // attribute 0 and version as attribute 1.
            xmlStreamWriter.writeStartElement("moduleData");
            xmlStreamWriter.writeAttribute("moduleClass", module.getClass().getName());
            xmlStreamWriter.writeAttribute("version", module.getModuleVersion());
            // Writing empty characters closes the start tag, so later content that modules write
            // to the stream comes after the start tag.
            xmlStreamWriter.writeCharacters("");
        } catch (XMLStreamException e) {
            throw new XMLWriteException(e);
        }
    }

    /**
     * <p>
     * Ende des Moduls.
     * </p>
     * 
     * @throws XMLWriteException
     *             Falls das Modul nicht mit einem </moduleData> geschlossen werden konnte.
     */
    @Override
    public void writeEndModule() throws XMLWriteException {
        try {
            // Closes only the innermost open element, which is moduleData only if everything a
            // module opened inside it has already been closed.
            xmlStreamWriter.writeEndElement();
        } catch (XMLStreamException e) {
            throw new XMLWriteException(e);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }
}
