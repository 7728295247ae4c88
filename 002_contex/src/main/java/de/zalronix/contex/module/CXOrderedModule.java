package de.zalronix.contex.module;

/**
 * @see CXModule
 */
public interface CXOrderedModule extends CXModule {

    /**
     * Lower values initialize first; ORDER_DEFAULT sits midway so modules can be placed before or
     * after it.
     */
    int ORDER_FIRST = 0;

    int ORDER_LAST = Integer.MAX_VALUE;

    int ORDER_DEFAULT = Integer.MAX_VALUE / 2;

    /**
     * Order defines module order. Module with lowest order value are initialized first.
     * 
     * @return module order
     */
    public int order();

}
