package de.zalronix.contex.module.transfer;

import de.zalronix.contex.module.transfer.exception.XMLReadException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Diese Klasse implementiert die eingehende Seite des Modul-Exports und liest die Module aus dem XML.
 * </p>
 * <p>
 * S. auch {@link CXModuleStreamMarshaller}.
 * </p>
 * 
 */
public class CXModuleStreamUnmarshaller implements ICXModuleUnmarshaller {

    private static final Logger logger = LoggerFactory.getLogger(CXModuleStreamUnmarshaller.class);

    /** Liest das XML, welches die Module umschließt. */
    private final XMLStreamReader xmlStreamReader;

    /**
     * <p>
     * Konstruktor übernimmt den XML-Reader, welcher initialisiert ist.
     * </p>
     * 
     * @param xmlStreamReader
     *            XML-Stream, welches das Dokument enthält.
     */
    public CXModuleStreamUnmarshaller(final XMLStreamReader xmlStreamReader) {
        this.xmlStreamReader = xmlStreamReader;
    }

    /**
     * <p>
     * Diese Methode durchwandert das XML bis zum nächsten moduleData-Element und liest dessen Modulklasse und Version.
     * </p>
     * 
     * @return Ist das Ende des XML erreicht wird null geliefert.
     * @throws XMLReadException
     *             Wird geworfen, wenn das XML nicht gelesen oder die Modulklasse nicht gefunden werden konnte.
     */
    @Override
    public ModuleDescriptor nextModule() throws XMLReadException {
        // Events are skipped until the next moduleData start element. At most one module is
        // returned per call, and null is returned once the reader is exhausted.
        try {
            Class<? extends CXTransferableModule> moduleClass = null;
            String version = null;

            while (xmlStreamReader.hasNext()) {
                xmlStreamReader.next();
                if (xmlStreamReader.getEventType() == XMLStreamReader.START_ELEMENT) {
                    String elementName = xmlStreamReader.getLocalName();
                    if (!"moduleData".equals(elementName)) {
                        continue; // Das nächste Event nehmen.
                    }

                    // The attributes are read by position, matching the order writeStartModule
                    // uses. If the names at positions 0 and 1 differ, moduleClass stays null and
                    // version keeps the attribute name instead of the value.
                    String classAttribute = xmlStreamReader.getAttributeLocalName(0);
                    version = xmlStreamReader.getAttributeLocalName(1);

                    if (!StringUtils.isBlank(classAttribute)
                            && "moduleClass".equals(classAttribute)) {
                        // Class.forName uses the caller's class loader. An unknown class becomes
                        // XMLReadException, and the cast is not checked at runtime.
                        @SuppressWarnings("unchecked")
                        Class<? extends CXTransferableModule> lModuleClass =
                                (Class<? extends CXTransferableModule>) Class.forName(xmlStreamReader
                                        .getAttributeValue(0));

                        moduleClass = lModuleClass;
                    }

                    if (!StringUtils.isBlank(version) && "version".equals(version)) {
                        version = xmlStreamReader.getAttributeValue(1);
                    }

                    return new ModuleDescriptor(moduleClass, version);
                }
            }

        } catch (XMLStreamException | ClassNotFoundException e) {
            throw new XMLReadException(e);
        }

        return null;
    }

    @Override
    public boolean isModuleEnd() {
        // True only when the reader currently sits on the closing tag of moduleData. This method
        // does not advance the reader.
        if (xmlStreamReader.getEventType() != XMLStreamReader.END_ELEMENT) {
            logger.debug("EventType is wrong: {}", xmlStreamReader.getEventType());
            return false;
        } else if (!"moduleData".equals(xmlStreamReader.getLocalName())) {
            logger.debug("Element name is not moduleData: {}", xmlStreamReader.getLocalName());
            return false;
        }

        return true;
    }

    @Override
    public String getModuleContent() throws XMLReadException {
        try {
            // getElementText requires the reader to be on a START_ELEMENT with text-only content.
            // Afterwards the reader is on the matching END_ELEMENT.
            return xmlStreamReader.getElementText();
        } catch (XMLStreamException e) {
            throw new XMLReadException(e);
        }
    }

    /**
     * <p>
     * Beschafft den Stream, um das XML zu lesen.
     * </p>
     * 
     * @return XML-Reader.
     */
    public XMLStreamReader getXmlStreamReader() {
        return xmlStreamReader;
    }
}
