package de.zalronix.contex.module.transfer;

import de.zalronix.contex.module.transfer.exception.XMLReadException;

/**
 * Die passende Dokumentenbehandlung für den Rückimport eines XMLs, welches über einen {@link ICXModuleMarshaller}
 * geschrieben wurde.
 * 
 * @see ICXModuleMarshaller
 */
public interface ICXModuleUnmarshaller {

    /**
     * Mit dieser Methode kann in das nächste Modul gesprungen werden.
     * 
     * @return Beschreibung des nächsten Moduls, gegebenfalls null.
     * @throws XMLReadException
     *             Falls das XML nicht gelesen werden konnte.
     */
    ModuleDescriptor nextModule() throws XMLReadException;

    /**
     * Ist das Ende eines Modul-Blocks erreicht?
     * 
     * @return true bei Ende, sonst false.
     */
    boolean isModuleEnd();

    /**
     * Text des Modul-Contents.
     * 
     * @return Content des Moduls.
     * @throws XMLReadException
     *             Falls der Content nicht gelesen werden konnte.
     */
    String getModuleContent() throws XMLReadException;
}
