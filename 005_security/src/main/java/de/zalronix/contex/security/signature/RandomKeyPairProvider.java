/*
 * Generates a brand-new key pair on every getKeypair call from three settable values: the key-pair
 * algorithm, the key size, and the SecureRandom algorithm that feeds the generator.
 */
package de.zalronix.contex.security.signature;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Random keypair provider.
 * 
 */
public class RandomKeyPairProvider implements KeyPairProvider {

	private int keysize = 1024;
	
	private String secureRandomAlgorithm = "SHA1PRNG";
	
	private String keyPairAlgorithm = "DSA";
	
	
	@Override
	public KeyPair getKeypair() {
		KeyPair result = null;
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance(this.keyPairAlgorithm);
			SecureRandom random = SecureRandom.getInstance(this.secureRandomAlgorithm);
			// A key size the algorithm does not support makes initialize throw
			// InvalidParameterException. That exception is unchecked, so it passes through
			// uncaught, unlike the NoSuchAlgorithmException that is wrapped below.
			keyGen.initialize(this.keysize, random);  
			result = keyGen.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("Cannot create KeyPair!", e);
		}
		return result;
	}

	public void setKeysize(int keysize) {
		this.keysize = keysize;
	}

	public void setSecureRandomAlgorithm(String secureRandomAlgorithm) {
		this.secureRandomAlgorithm = secureRandomAlgorithm;
	}

	public void setKeyPairAlgorithm(String keyPairAlgorithm) {
		this.keyPairAlgorithm = keyPairAlgorithm;
	}

}
