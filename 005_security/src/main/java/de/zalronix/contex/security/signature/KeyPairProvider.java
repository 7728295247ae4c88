package de.zalronix.contex.security.signature;

import java.security.KeyPair;

/**
 * Keypair provider.
 * 
 */
public interface KeyPairProvider {

	/**
	 * Get the keypair.
	 * @return the keypair
	 */
	KeyPair getKeypair();
	
}
