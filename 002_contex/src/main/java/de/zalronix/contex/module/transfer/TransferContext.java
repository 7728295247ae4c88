package de.zalronix.contex.module.transfer;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Diese Klasse kapselt den Kontext eines Service-Aufrufes für den Transfer und andere Verwendungen. Sie enthält
 * generische Daten, die das Modul für den Transfer der Daten benötigt, die aber nicht direkt dem Modul zugeordnet sind.
 * 
 */
public class TransferContext implements Serializable {

    /**
     * Serializable, but values are stored as Object, so serialization fails if a stored value is
     * not Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Schlüssel für das Überschreiben von Daten.
     */
    public static final String OVERWRITE = "OVERWRITE";

    /**
     * Schlüssel für ein Lizenztoken.
     */
    public static final String LICENSE_TOKEN = "LICENSE_TOKEN";

    /**
     * Daten-Parameter, welcher angibt, mit welcher Version exportiert wird.
     */
    public static final String VERSION = "VERSION";

    /** Standard-Namensraum. */
    private static final String DEFAULT_NAMESPACE = "DEFAULT_NAMESPACE";

    /** Beinhaltet unsere Zuordnung. */
    private Map<String, Map<String, Object>> namespaceMap = new HashMap<String, Map<String, Object>>();

    /**
     * <p>
     * Liefert einen Schlüssel aus dem Default-Namensraum.
     * </p>
     * 
     * @param key
     *            Schlüssel, von welchem man den Wert erhalten möchte.
     * @return Den Wert des Schlüssels, der im Namensraum abgelegt ist.
     */
    public Object get(final String key) {
        return get(DEFAULT_NAMESPACE, key);
    }

    /**
     * <p>
     * Schreibt einen Schlüssel in den Default-Namensraum.
     * </p>
     * 
     * @param key
     *            Name des Schlüssels.
     * @param value
     *            Wert des Schlüssels.
     * @return Alter Wert des Schlüssels, falls dieser gemapped worden ist, alternativ null.
     * 
     * @see HashMap#put(Object, Object)
     */
    public Object put(final String key, final Object value) {
        return put(DEFAULT_NAMESPACE, key, value);
    }

    /**
     * <p>
     * Liefert die Schlüssel des Default-Namensraums.
     * </p>
     * 
     * @return Namensraum des Default-Eintrages.
     */
    public Map<String, Object> getAsMap() {
        return getAsMap(DEFAULT_NAMESPACE);
    }

    /**
     * <p>
     * Ermöglicht die Beschaffung der Schlüssel eines Namensraums.
     * </p>
     * 
     * @param namespace
     *            Namensraum, welcher geliefert werden soll.
     * @return Schlüssel des Namensraums. Falls dieser nicht existiert, wird eine leere Map geliefert.
     */
    public Map<String, Object> getAsMap(final String namespace) {
        // This method never creates the namespace. The returned view is read-only, and it reflects
        // later writes to an existing namespace.
        Map<String, Object> holder = namespaceMap.get(namespace);
        if (holder == null) {
            return Collections.emptyMap();
        }

        return Collections.unmodifiableMap(holder);
    }

    /**
     * <p>
     * Liefert einen Wert eines Schlüssels für einen bestimmten Namensraum. Wenn der Namensraum oder der Schlüssel nicht
     * existieren, dann wird NULL geliefert.
     * </p>
     * 
     * @param namespace
     *            Namensraum, von welchem die Daten kommen sollen.
     * @param key
     *            Name des Schlüssels, dessen Wert geliefert werden soll.
     * @return Wert des Schlüssels. Wenn nicht gemapped worden ist, so wird NULL geliefert.
     */
    public Object get(final String namespace, final String key) {
        // A missing namespace and a missing key both give null, and so does a key stored with a
        // null value. The three cases cannot be told apart.
        Map<String, Object> holder = namespaceMap.get(namespace);
        if (holder == null) {
            return null;
        }

        return holder.get(key);
    }

    /**
     * <p>
     * Setzt einen Schlüssel in einen bestimmten Namensraum. Wenn dieser Namensraum noch nicht existiert, wird dieser
     * neu erzeugt.
     * </p>
     * 
     * @param namespace
     *            Namensraum, in welchen eine Allokation geschehen soll.
     * @param key
     *            Name des Schlüssels.
     * @param value
     *            Wert des Schlüssels, welcher in der Struktur als Wert verwaltet wird.
     * @return Alter Wert des Schlüssels, alternativ null.
     */
    public Object put(final String namespace, final String key, final Object value) {
        // Creates the namespace on the first write. The return value follows HashMap.put: the
        // previous value or null.
        Map<String, Object> holder = getMapForPut(namespace);
        return holder.put(key, value);
    }

    /**
     * <p>
     * Schreibt eine Map in den Default-Namensraum.
     * </p>
     * 
     * @param map
     *            Schlüssel, welche gesetzt werden sollen.
     */
    public void putAll(final Map<? extends String, ? extends Object> map) {
        putAll(DEFAULT_NAMESPACE, map);
    }

    /**
     * <p>
     * Schreibt eine gewisse Map in einen Namensraum.
     * </p>
     * 
     * @param namespace
     *            Namensraum, in welchen die Allokation geschehen soll.
     * @param map
     *            Map von Schlüssel-Wert-Paaren, welche gesetzt werden sollen.
     */
    public void putAll(final String namespace, final Map<? extends String, ? extends Object> map) {
        Map<String, Object> holder = getMapForPut(namespace);
        holder.putAll(map);
    }

    /**
     * <p>
     * Liste der Namensräume.
     * </p>
     * 
     * @return Namensraum-Set.
     */
    public Set<String> getNamespaces() {
        // This is the live key set, so removing from it drops whole namespaces from the context.
        return namespaceMap.keySet();
    }


    /**
     * <p>
     * Liefert eine veränderbare Map für Schlüssel eines Namensraums.
     * </p>
     * 
     * @param namespace
     *            Namensraum, aus welchem der Eintrag beschafft werden soll.
     * @return Namensraum. Wenn dieser nicht existiert, so wird ein leerer angelegt.
     */
    private Map<String, Object> getMapForPut(final String namespace) {
        // This is the only place where namespaces are created. The reading paths never add
        // entries.
        Map<String, Object> map = namespaceMap.get(namespace);
        if (map == null) {
            map = new HashMap<String, Object>();
            namespaceMap.put(namespace, map);
        }

        return map;
    }
}
