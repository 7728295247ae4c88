package de.zalronix.contex.service.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Socket factory that timeout and retries to connect to host.
 * This deals with slow start RMI hosts you want to wait until becoming available.
 */
public class RuggedRMIClientSocketFactory extends RMISocketFactory {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(RuggedRMIClientSocketFactory.class);
	
	/**
	 * Number of attempts to retry.
	 */
	private int retryCount = 10;
	
	/**
	 * Timeout between retries in milliseconds.
	 */
	private long timeout = 5000;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.rmi.server.RMISocketFactory#createSocket(java.lang.String, int)
	 */
	public Socket createSocket(String host, int port) throws IOException {
		
		// Each failure is logged, then followed by a pause of timeout milliseconds and a limit
		// check; the loop ends on success, when the limit is reached or when the thread is
		// interrupted.
		Socket socket = null;
		int failure = 0;
		
		while (true) {
			
			try {
				socket = new Socket(host, port);
				break;
			} catch (Exception ex) {
				failure++;
				LOGGER.warn("Failed RMI connect to " + host + ":" + port + " RETRYING after " + timeout + " ms. Tried " + failure
						+ " out of " + retryCount);
				
				try {
					Thread.sleep(timeout);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("Interrupted while connecting to " + host + ":" + port);
				}
				
				// Checked after the pause, so retryCount failures make retryCount attempts and
				// retryCount pauses; with the defaults this is about 50 s before giving up. A
				// value of 0 or less still allows one attempt.
				if (failure >= retryCount) {
					throw new IOException("Could not connect to " + host + ":" + port);
				}
				
			}
		}
		
		return socket;
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.rmi.server.RMISocketFactory#createServerSocket(int)
	 */
	public ServerSocket createServerSocket(int port) throws IOException {
		// Server sockets are not retried.
		return new ServerSocket(port);
	}
	
	/**
	 * Gets the number of attempts to retry.
	 * 
	 * @return Number of connect attempts.
	 */
	public int getRetryCount() {
		return retryCount;
	}
	
	/**
	 * Sets the number of connect attempts.
	 * 
	 * @param retryCount
	 *            The number of connect attempts.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	/**
	 * Gets the timeout between retries in milliseconds.
	 * 
	 * @return Timeout in milliseconds.
	 */
	public long getTimeout() {
		return timeout;
	}
	
	/**
	 * Sets the timeout between retries in milliseconds.
	 * 
	 * @param timeout
	 *            Timeout in milliseconds.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
}
