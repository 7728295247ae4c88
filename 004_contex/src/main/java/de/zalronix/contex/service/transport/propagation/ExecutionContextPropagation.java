/*
 * Moves the current ExecutionContext across a remote call. store copies the reference from
 * ExecutionContextHolder on the caller, restore puts it into the holder on the callee, and clear
 * empties the holder afterwards.
 */
package de.zalronix.contex.service.transport.propagation;

import de.zalronix.contex.execution.ExecutionContext;
import de.zalronix.contex.execution.ExecutionContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionContextPropagation implements Propagation {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionContextPropagation.class);
    
    private static final long serialVersionUID = -5423865640941483797L;
    
    /**
     * Sent along with this object when it is serialized; null if no context was set at store time.
     */
    private  ExecutionContext executionContext;
    
    @Override
    public void store() {
        LOGGER.debug("Storing ExecutionContext");
        this.executionContext = ExecutionContextHolder.get();        
    }

    @Override
    public void restore() {
        LOGGER.debug("Restoring ExecutionContext");
        ExecutionContextHolder.put(executionContext);
    }

    @Override
    public void clear() {
        LOGGER.debug("Cleaning ExecutionContext");
        ExecutionContextHolder.clear();
    }  
}
