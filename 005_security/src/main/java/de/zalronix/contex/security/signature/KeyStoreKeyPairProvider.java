/*
 * Builds a KeyPair from one alias of an already loaded KeyStore: the private key from the key
 * entry and the public key from its certificate. All three setters must be called before
 * getKeypair, which reads the store afresh on each call.
 */
package de.zalronix.contex.security.signature;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Keypair provider taking the private key and the certificate's public key of an alias from a
 * loaded key store.
 * 
 */
public class KeyStoreKeyPairProvider implements KeyPairProvider {

	private KeyStore keyStore;

	private String alias;

	private String password;


	@Override
	public KeyPair getKeypair() {
		try {
			Key key = this.keyStore.getKey(this.alias, this.password.toCharArray());
			Certificate certificate = this.keyStore.getCertificate(this.alias);
			// An unknown alias gives a null key, and a secret-key or certificate-only entry fails
			// here as well, so no half pair is returned.
			if (!(key instanceof PrivateKey) || certificate == null) {
				throw new IllegalStateException("No private key with certificate for alias [" + this.alias + "]!");
			}
			return new KeyPair(certificate.getPublicKey(), (PrivateKey) key);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot load KeyPair for alias [" + this.alias + "]!", e);
		}
	}

	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
