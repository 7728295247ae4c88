package de.zalronix.contex.service.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * {@link RMISocketFactory} that binds server sockets requested on a random port to a fixed port instead.<br>
 * Initialized via Spring.
 * 
 */
public class FixedPortSocketFactory extends RMISocketFactory implements InitializingBean,
    Serializable {
  
  private static final long serialVersionUID = -8249256016529658127L;
  
  private static final Logger LOGGER = LoggerFactory.getLogger(FixedPortSocketFactory.class);
  
  private int fixedPort;
  
  @Override
  public Socket createSocket(String host, int port) throws IOException {
    LOGGER.debug("Creating Socket to [{}:{}]", host, port);
    return new Socket(host, port);
  }
  
  @Override
  public ServerSocket createServerSocket(int port) throws IOException {
    // An explicit port is honoured as given; only requests for an anonymous port are redirected.
    if (port != 0) {
      // port is given, create socket on this port
      LOGGER.debug("Creating ServerSocket on port [{}]", port);
      return new ServerSocket(port);
    }
    
    // port == 0 meaning random port
    // create socket on fixed port!
    LOGGER.debug("Creating ServerSocket on port [{}]", fixedPort);
    // Every anonymous export shares this one port, so a second server socket on it fails unless
    // the RMI runtime reuses the first.
    return new ServerSocket(fixedPort);
  }
  
  /**
   * Sets the port to be taken.<br>
   * Must be defined, otherwise an {@link IllegalArgumentException} is thrown.
   * 
   * @param port
   */
  public void setPort(int port) {
    this.fixedPort = port;
  }
  
  public void afterPropertiesSet() throws Exception {
    // The default int value 0 means setPort was never called, so this check enforces that the port
    // is configured.
    Assert.isTrue(this.fixedPort != 0, "Configured port must not be 0");
    // Ports up to and including 1024 are rejected, so 1025 is the lowest accepted value.
    Assert.isTrue(this.fixedPort > 1024, "Configured port must be greater than 1024");
    LOGGER.info("Using fixed port [{}]", fixedPort);
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Hash and equality depend only on the port, so two factories with the same port count as the
    // same factory when the global RMI factory is compared.
    result = prime * result + fixedPort;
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
    FixedPortSocketFactory other = (FixedPortSocketFactory) obj;
    if (fixedPort != other.fixedPort) {
      return false;
    }
    return true;
  }
  
}
