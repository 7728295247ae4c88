/*
 * Predicate over service names built from a comma-separated list, where a leading "!" turns the
 * allow list into a deny list. A null list, or "all" in any case, gives DEFAULT. DEFAULT has no
 * names and a false flag, so names.contains is always false, which equals the flag. As a result,
 * every name is accepted.
 */
package de.zalronix.contex.module.util.predicate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class EnabledByNameP implements Predicate<String> {

    private static final Set<String> NO_NAMES = Collections.emptySet();
    private static final Pattern LIST_SEPARATOR = Pattern.compile("\\s*,\\s*");
    public static final String ENABLE_ALL = "all";

    public static final EnabledByNameP DEFAULT = new EnabledByNameP(NO_NAMES, false);

    private final Set<String> names;
    private final boolean enabledIfInNames;
    
    public static EnabledByNameP fromSystemProperty(String key) {
        return fromNameList( System.getProperty(key) );
    }

    public static EnabledByNameP fromNameList(String names) {
        if (names == null || names.equalsIgnoreCase(ENABLE_ALL) ) return DEFAULT;

        String[] splitted = LIST_SEPARATOR.split(names);
        boolean enabledIfInNames = true;
        // Only the first entry's "!" counts. With "!a,!b", the name "a" is denied and so is the
        // literal "!b".
        if (splitted[0].startsWith("!")) {
            splitted[0] = splitted[0].substring(1);
            enabledIfInNames = false;
        }
        return new EnabledByNameP(createSet(splitted), enabledIfInNames);
    }

    private static Set<String> createSet(String[] values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    private EnabledByNameP(final Set<String> names, final boolean enabledIfInNames) {
        this.names = names;
        this.enabledIfInNames = enabledIfInNames;
    }

    @Override
    public boolean apply(final String input) {
        // This one name passes whatever the list says, even in a deny list that names it.
        return "LegacyContexServiceModuleCollection".equals(input)
                || names.contains(input) == enabledIfInNames;
    }
}
