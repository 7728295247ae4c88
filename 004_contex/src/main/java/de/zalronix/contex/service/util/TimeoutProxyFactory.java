package de.zalronix.contex.service.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is useful for wrapping another RMI-Remote Object around any interface.<br>
 * The new Proxy Object can be used to communicate with the original {@link Object} but has a timeout added for each call.
 */
public class TimeoutProxyFactory {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(TimeoutProxyFactory.class);
  /**
   * The shared pool is unbounded, so each call that has not finished holds its own thread.
   */
  private static final ExecutorService executor = Executors.newCachedThreadPool();
  /**
   * A core size of 0 is allowed; the scheduler makes a thread when one is needed.
   */
  private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(0);
  
  private TimeoutProxyFactory() {
  }
  
  /**
   * Constructs a new Proxy Object that can be used to communicate with the original {@link Object}<br>
   * But has a timeout added for each call in MILLISECONDS.<br>
   * <br>
   * 
   * @param serviceInterface
   * @param object
   * @param timeout
   * @return Proxy Object that has a timeout
   */
  public static <T> T createTimeoutProxy(final Class<T> serviceInterface, final T object,
      final long timeout) {
    return createTimeoutProxy(serviceInterface, object, timeout, TimeUnit.MILLISECONDS);
  }
  
  /**
   * Constructs a new Proxy Object that can be used to communicate with the original {@link Object}<br>
   * But has a timeout added for each call.
   * 
   * @param serviceInterface
   * @param object
   * @param timeout
   * @param timeUnit
   */
  public static <T> T createTimeoutProxy(final Class<T> serviceInterface, final T object,
      final long timeout, final TimeUnit timeUnit) {
    
    LOGGER.debug("Creating timeout proxy for class [{}] with [{}] {} timeout.",
        serviceInterface.getName(), timeout, timeUnit);
    
    final InvocationHandler handler = new InvocationHandler() {
      @Override
      public Object invoke(final Object proxy, final Method method, final Object[] args)
          throws Throwable {
        
        Callable<Object> watchDogCallable = new Callable<Object>() {
          @Override
          public Object call() throws Exception {
            // Runs on a pool thread, so thread-local state of the caller is not seen by the
            // target.
            return method.invoke(object, args);
          }
        };
        
        // The call runs on another thread so that the caller can stop waiting when the timeout is
        // reached.
        Future<Object> future = executor.submit(watchDogCallable);
        
        // wait defined time for computation
        try {
          return future.get(timeout, timeUnit);
          
        } catch (ExecutionException e) {
          // The reflective wrapper is removed so that callers see the exception thrown by the
          // target itself.
          Throwable cause = e.getCause();
          
          if (cause instanceof InvocationTargetException) {
            throw cause.getCause();
          } else {
            throw cause;
          }
          
        } catch (TimeoutException e) {
          // throw a timeout exception here
          throw new WatchdogTimeoutException(timeout, timeUnit, method);
          
        } finally {
          // Also runs after success or failure, where it does nothing. After a timeout it
          // interrupts the worker, but a call that ignores interrupts goes on in the background.
          future.cancel(true);
        }
      }
    };
    
    return serviceInterface.cast(Proxy.newProxyInstance(serviceInterface.getClassLoader(),
        new Class<?>[] { serviceInterface }, handler));
  }
  
  /**
   * Callback for back-calling proxies.
   * 
   */
  public interface ProxyCallback {
    
    /**
     * Called just before method is invoked.
     */
    void before();
    
    /**
     * Called in an assumed progress of the method invocation.
     */
    void inProgress();
    
    /**
     * Called when the method has finished (regardless of its success).
     */
    void done();
  }
  
  /**
   * Exception to be thrown when watchdog timeout exceeds.
   * 
   */
  public static class WatchdogTimeoutException extends RuntimeException {
    private static final long serialVersionUID = -6770156069569581032L;
    
    public WatchdogTimeoutException(long timeout, TimeUnit unit, Method method) {
      super("Timeout of " + timeout + " " + unit.toString() + " for method '"
          + method.toGenericString() + "' has exceeded!");
    }
    
  }
  
  /**
   * Constructs a proxy that notifies the given callback before, periodically during (delays in MILLISECONDS) and after
   * each method invocation.
   */
  public static <T> T createBackCallingProxy(final Class<T> serviceInterface,
      final Object object, final ProxyCallback callback, final long initialDelay,
      final long delay) {
    
    // scheduleWithFixedDelay rejects a delay of zero or less, so it is checked here with a clearer
    // message.
    if (delay <= 0L) {
      throw new IllegalArgumentException("Delay must be greater than 0!");
    }
    
    LOGGER.debug("Creating back calling proxy for interface [{}] with [{}/{}] ms delay.",
        serviceInterface.getName(), initialDelay, delay);
    
    final InvocationHandler handler = new InvocationHandler() {
      
      @Override
      public Object invoke(final Object proxy, final Method method, final Object[] args)
          throws Throwable {
        
        Runnable r = new Runnable() {
          
          @Override
          public void run() {
            callback.inProgress();
          }
        };
        
        // Scheduled before before() is called, so with a very short initialDelay inProgress may
        // run before before().
        ScheduledFuture<?> job = scheduler.scheduleWithFixedDelay(r, initialDelay, delay,
            TimeUnit.MILLISECONDS);
        
        try {
          callback.before();
          
          return method.invoke(object, args);
          
        } catch (InvocationTargetException e) {
          // The target's exception is rethrown directly; the wrapper is thrown only when it has no
          // cause.
          if (e.getCause() != null) {
            throw e.getCause();
          }
          
          throw e;
          
        } finally {
          // false lets an inProgress callback that is already running finish, so it may overlap
          // with done().
          job.cancel(false);
          callback.done();
        }
      }
    };
    
    return serviceInterface.cast(Proxy.newProxyInstance(serviceInterface.getClassLoader(),
        new Class<?>[] { serviceInterface }, handler));
  }
}
