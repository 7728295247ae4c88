/*
 * Signs byte arrays with a private key and verifies signatures against the matching public key.
 * The key pair is fetched from the KeyPairProvider once, in afterPropertiesSet, so the provider
 * must be set before then. Each thread then lazily builds its own Signature for signing and
 * another for verifying, using the algorithm and key pair current at that moment. sign and verify
 * feed the data into the thread's instance and finish it, which returns the instance to its
 * initialized state for the next call.
 */
package de.zalronix.contex.security.signature;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Signer and verifier utility.
 * 
 */
public class SignatureProvider implements InitializingBean {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SignatureProvider.class);
	
	/**
	 * Per-thread instances keep one thread's update calls from mixing with another's. A thread
	 * that has already built its instance keeps those keys even after a later setKeyPair or
	 * setSignatureAlgorithm.
	 */
	private ThreadLocal<Signature> verifyThreadLocal = new ThreadLocal<Signature>() {
		@Override
		protected Signature initialValue() {
			try {
				Signature signature = Signature.getInstance(SignatureProvider.this.signatureAlgorithm);
				// A null keyPair here throws NullPointerException, which this catch does not wrap.
				signature.initVerify(SignatureProvider.this.keyPair.getPublic());
				return signature;
			} catch (NoSuchAlgorithmException | InvalidKeyException e) {
				LOGGER.error("Unable to create Signature!", e);
				throw new IllegalStateException("Unable to create Signature!", e);
			}
		}
	};
	private ThreadLocal<Signature> signThreadLocal = new ThreadLocal<Signature>() {
		@Override
		protected Signature initialValue() {
			try {
				Signature signature = Signature.getInstance(SignatureProvider.this.signatureAlgorithm);
				signature.initSign(SignatureProvider.this.keyPair.getPrivate());
				return signature;
			} catch (NoSuchAlgorithmException | InvalidKeyException e) {
				LOGGER.error("Unable to create Signature!", e);
				throw new IllegalStateException("Unable to create Signature!", e);
			}
		}
	};
	

	private String signatureAlgorithm = "SHA1withDSA";
	
	private KeyPairProvider keyPairProvider;
	private KeyPair keyPair;
	

	/**
	 * Init.
	 */
	private void init() {
		this.keyPair = this.keyPairProvider.getKeypair();

	}
	
	/**
	 * Sign given bytes.
	 * 
	 * @param data the message to sign
	 * @return the signature
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public byte[] sign(final byte[] data) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, SignatureException {
		Signature signature = prepareSign();
		signature.update(data);
		return signature.sign();
	}

	/**
	 * Returns this thread's shared instance, not a fresh one. Data passed to update without a
	 * following sign stays in it and goes into the next signature made on this thread. The
	 * declared exceptions are not thrown here; setup failures arrive as IllegalStateException.
	 */
	public Signature prepareSign() throws NoSuchAlgorithmException, InvalidKeyException {
		return this.signThreadLocal.get();
	}

	/**
	 * Verify a signature.
	 * 
	 * @param data the message
	 * @param sig the signature
	 * @return <b>true</b> on success
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws NoSuchAlgorithmException
	 */
	public boolean verify(final byte[] data, final byte[] sig) throws InvalidKeyException, SignatureException, NoSuchAlgorithmException {
		boolean result = false;
		
		Signature signature = prepareVerify();
		signature.update(data);
		// A sig that is not a well-formed encoding can raise SignatureException instead of
		// returning false.
		result = signature.verify(sig);
		
		return result;
	}

	public Signature prepareVerify() throws NoSuchAlgorithmException, InvalidKeyException {
		return this.verifyThreadLocal.get();
	}

	@Autowired
	public void setKeyPairProvider(KeyPairProvider keyPairProvider) {
		this.keyPairProvider = keyPairProvider;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}
	
	/**
	 * Set the keypair.
	 * @param keyPair the keypair
	 */
	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.keyPairProvider, "KeyPairProvider must be specified!");
	    init();
	}


}
