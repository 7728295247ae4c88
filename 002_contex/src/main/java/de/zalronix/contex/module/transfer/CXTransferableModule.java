package de.zalronix.contex.module.transfer;

import de.zalronix.contex.module.CXModule;
import de.zalronix.contex.module.transfer.exception.TransferException;

/**
 * Das Interface erweitert den CXModule Typen um die Funktionen für den Export und Import von beliebigen Modulen.
 * Es erweitert zudem das Interface um eine Versionsinformation.
 * <p>
 * Vgl auch {@link CXModuleStreamMarshaller} und {@link CXModuleStreamUnmarshaller}.
 * </p>
 * 
 */
public interface CXTransferableModule extends CXModule {

    /**
     * Mit dieser Methode können die Modulinformationen importiert werden.
     * 
     * @param moduleClass
     *            Klasse des Moduls für eine Informationsprüfung.
     * @param transferContext
     *            Kontext-Informationen zum Import.
     * @param importContext
     *            Importkontext für die Daten.
     * @throws TransferException
     *             Falls ein Fehler beim Import auftritt bzw. nicht konsistent importiert werden konnte.
     */
    void importConfiguration(String moduleClass, TransferContext transferContext, ICXModuleUnmarshaller importContext)
            throws TransferException;

    /**
     * Export-Daten, siehe auch Import-Daten.
     * 
     * @param moduleClass
     *            Klasse des Moduls für eine Informationsprüfung.
     * @param transferContext
     *            Kontext-Informationen zum Export.
     * @param exportContext
     *            Exportkontext für die Daten.
     * @throws TransferException
     *             Falls der Export nicht durchgeführt werden kann.
     */
    void exportConfiguration(String moduleClass, TransferContext transferContext, ICXModuleMarshaller exportContext)
            throws TransferException;

    /**
     * Löscht generisch die Konfiguration von diesem Modul.
     * 
     * @param moduleClass
     *            Prüfnamen für das Modul an sich.
     * @param transferContext
     *            Transferkontext für eventuelle Verifizierungen.
     * @throws TransferException
     *             Wird geworfen, wenn die Konfiguration nicht gelöscht werden konnte.
     */
    void deleteConfiguration(String moduleClass, TransferContext transferContext) throws TransferException;

    /**
     * Liefert die Versionsinformation des Moduls.
     * 
     * @return Aktuelle Version des Moduls.
     */
    String getModuleVersion();
}
