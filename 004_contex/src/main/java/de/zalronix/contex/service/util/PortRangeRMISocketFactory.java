package de.zalronix.contex.service.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements an {@link RMISocketFactory} that permits setting a port range for RMI registry and service ports.
 * 
 */
public class PortRangeRMISocketFactory extends RMISocketFactory implements Serializable {
  
  private static final long serialVersionUID = 3895219611572987794L;
  
  private static final Logger LOGGER = LoggerFactory.getLogger(PortRangeRMISocketFactory.class);
  
  private final int rangeStart;
  private final int rangeEnd;
  /**
   * currentPort is a cursor that persists between calls, so successive anonymous sockets take
   * consecutive ports rather than always starting at rangeStart.
   */
  private int currentPort;
  
  /**
   * Constructor.
   * 
   * @param rangeStart
   *          Port range start (included).
   * @param rangeEnd
   *          Port range end (included).
   */
  public PortRangeRMISocketFactory(int rangeStart, int rangeEnd) {
    
    // set current port
    this.currentPort = rangeStart;
    
    // store range parameters
    this.rangeStart = rangeStart;
    this.rangeEnd = rangeEnd;
    
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Socket createSocket(String host, int port) throws IOException {
    LOGGER.debug("Opening socket to [{}:{}]", host, port);
    return new Socket(host, port);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ServerSocket createServerSocket(int port) throws IOException {
    
    // Port 0 asks for an anonymous port, which is mapped into the configured range.
    if (port == 0) {
      // if port is dynamically assigned
      return createServerSocket();
      
    } else {
      // if a port is given: try to open it
      
      LOGGER.debug("Opening server socket on given port [{}]", port);
      try {
        return new ServerSocket(port);
        
      } catch (Exception e) {
        // log error and rethrow exception!
        LOGGER.debug("Unable to open server socket on given port [{}]: {}", port, e);
        throw e;
      }
    }
    
  }
  
  /**
   * Synchronized because the cursor is shared; without it two threads could try the same port.
   */
  private synchronized ServerSocket createServerSocket() throws IOException {
    
    // try each port
    for (int i = 0; i <= rangeEnd - rangeStart; i++) {
      
      // keep within range
      if (currentPort > rangeEnd || currentPort < rangeStart) {
        // Wrap-around: after rangeEnd the search starts again at rangeStart.
        currentPort = rangeStart;
      }
      
      try {
        LOGGER.debug("Opening server socket on port [{}]", currentPort);
        return new ServerSocket(currentPort);
        
      } catch (IOException e) {
        // log exception
        LOGGER.debug("Unable to open server socket on port [{}]: {}", currentPort, e);
        
      } finally {
        // move port cursor anyway
        currentPort++;
      }
      
    }
    
    throw new IOException("Unable to open ServerSocket on any port within [" + rangeStart + "-"
        + rangeEnd + "]");
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // currentPort is left out of hash and equality, so factories with the same range compare equal
    // whatever their cursor position.
    result = prime * result + rangeEnd;
    result = prime * result + rangeStart;
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    PortRangeRMISocketFactory other = (PortRangeRMISocketFactory) obj;
    if (rangeEnd != other.rangeEnd) {
      return false;
    }
    if (rangeStart != other.rangeStart) {
      return false;
    }
    return true;
  }
  
}
