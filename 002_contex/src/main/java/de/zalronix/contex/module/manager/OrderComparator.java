/*
 * Sorts modules by ascending order(). Negative values count as 0, and modules that are not
 * CXOrderedModule get Integer.MAX_VALUE / 2. Clamping both values to non-negative keeps the
 * subtraction inside int range.
 */
package de.zalronix.contex.module.manager;

import de.zalronix.contex.module.CXModule;
import de.zalronix.contex.module.CXOrderedModule;

import java.util.Comparator;

class OrderComparator implements Comparator<CXModule> {

    @Override
    public int compare(final CXModule m1, final CXModule m2) {
        int o1 = m1 instanceof CXOrderedModule ? ((CXOrderedModule) m1).order() : Integer.MAX_VALUE / 2;
        int o2 = m2 instanceof CXOrderedModule ? ((CXOrderedModule) m2).order() : Integer.MAX_VALUE / 2;

        return Math.max(0, o1) - Math.max(0, o2);
    }

}
