package de.zalronix.contex.plugins;

import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Matches classes that are assignable to the given type, directly or through a superclass or an
 * interface anywhere in their hierarchy.
 */
public class ExtendedAssignableTypeFilter extends AssignableTypeFilter {

    public ExtendedAssignableTypeFilter(Class<?> targetType) {
        // targetType goes to AssignableTypeFilter unchanged, and all matching is that
        // superclass's.
        super(targetType);
    }
}
