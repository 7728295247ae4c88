/*
 * Creates and checks signed ContexAuthenticationTokens. Every token signs the same byte sequence:
 * the UTF-8 principal name, a random salt, then the token's authorities in sorted order. verify
 * rebuilds that sequence from a token and checks it against the stored signature through the
 * SignatureProvider. initialize must run before any createToken call, because it builds the
 * SecureRandom that supplies the salt.
 */
package de.zalronix.contex.security.cx;

import de.zalronix.contex.security.signature.SignatureProvider;
import de.zalronix.contex.security.system.SystemLoginToken;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;

@Component
public class ContexAuthenticationFactory {
	private static final Logger LOGGER = LoggerFactory.getLogger(ContexAuthenticationFactory.class);

	private SignatureProvider signer;
	/**
	 * Salt size in bytes, read on each token creation; 0 gives an empty salt, and a negative value
	 * makes the array creation throw.
	 */
	private int saltLength = 32;
	/**
	 * Read only in initialize, so setting it after startup has no effect.
	 */
	private String secureRandomAlgorithm = "SHA1PRNG";

	private SecureRandom secureRandom;

	public boolean verify(ContexAuthenticationToken token) {
		try {
			byte[] principal = token.getName().getBytes("UTF-8");
			byte[] salt = token.getSalt();
			byte[] signature = token.getSignature();

			Signature sig = signer.prepareVerify();

			sig.update(principal);
			sig.update(salt);
			updateAuthorities(sig, token.getAuthorities());

			return sig.verify(signature);
		} catch (UnsupportedEncodingException | NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
			// The stack trace is attached only when debug logging is on; both branches log at info
			// level.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.info("Invalid authentication token [{}]", token, e);
			} else {
				LOGGER.info("Invalid authentication token [{}]", token);
			}
		}

		// Encoding, algorithm, key and signature failures are reported as an invalid token instead
		// of being thrown.
		return false;
	}

	public ContexAuthenticationToken createToken(Authentication loginToken, String[] authorities) {
		List<GrantedAuthority> list = new ArrayList<GrantedAuthority>();
		for (String role : authorities) {
			list.add(new SimpleGrantedAuthority(role));
		}
		// Authority strings are wrapped as given, with no prefix added and no change of case.
		return createToken(loginToken, list);
	}

	public ContexAuthenticationToken createToken(Authentication loginToken,
			Collection<? extends GrantedAuthority> authorities) {
		String principal = loginToken.getName();
		try {
			byte[] name = principal.getBytes("UTF-8");
			byte[] salt = new byte[saltLength];
			secureRandom.nextBytes(salt);

			Signature sig = signer.prepareSign();
			sig.update(name);
			sig.update(salt);
			updateAuthorities(sig, authorities);

			byte[] sign = sig.sign();
			// A SystemLoginToken yields a token from the system constructor, which sets the system
			// flag; any other login keeps its own name as principal.
			if (loginToken instanceof SystemLoginToken) {
				return new ContexAuthenticationToken(salt, sign, authorities);
			} else {
				return new ContexAuthenticationToken(principal, salt, sign, authorities);
			}
		} catch (UnsupportedEncodingException | SignatureException | InvalidKeyException | NoSuchAlgorithmException e) {
			// Creation failures are unchecked exceptions, whereas verify turns the same failures
			// into false.
			throw new IllegalStateException("Unable to create authentication token for principal [" + principal + "]!",
					e);
		}
	}

	/**
	 * Signs the same way as the overload above but always builds a non-system token for the given
	 * name.
	 */
	public ContexAuthenticationToken createToken(String principal, Collection<? extends GrantedAuthority> authorities) {
		try {
			byte[] name = principal.getBytes("UTF-8");
			byte[] salt = new byte[saltLength];
			secureRandom.nextBytes(salt);

			Signature sig = signer.prepareSign();
			sig.update(name);
			sig.update(salt);
			updateAuthorities(sig, authorities);

			byte[] sign = sig.sign();
			return new ContexAuthenticationToken(principal, salt, sign, authorities);
		} catch (UnsupportedEncodingException | SignatureException | InvalidKeyException | NoSuchAlgorithmException e) {
			throw new IllegalStateException("Unable to create authentication token for principal [" + principal + "]!",
					e);
		}
	}

	/**
	 * The authorities are signed with the name and salt, sorted, so a changed one fails the check.
	 */
	private static void updateAuthorities(Signature sig, Collection<? extends GrantedAuthority> authorities)
			throws SignatureException, UnsupportedEncodingException {
		// Duplicates collapse and the order is fixed; for example USER, ADMIN, USER signs as
		// ADMIN\0USER\0. The zero byte after each name keeps ["AB"] ("AB\0") apart from ["A","B"]
		// ("A\0B\0").
		for (String authority : new TreeSet<String>(AuthorityUtils.authorityListToSet(authorities))) {
			sig.update(authority.getBytes("UTF-8"));
			sig.update((byte) 0);
		}
	}

	public void setSecureRandomAlgorithm(String secureRandomAlgorithm) {
		this.secureRandomAlgorithm = secureRandomAlgorithm;
	}

	public void setSaltLength(int saltLength) {
		this.saltLength = saltLength;
	}

	@Autowired
	public void setSigner(SignatureProvider signer) {
		this.signer = signer;
	}

	@PostConstruct
	public void initialize() throws Exception {
		// Throws NoSuchAlgorithmException when the platform lacks the configured algorithm, which
		// fails bean startup.
		secureRandom = SecureRandom.getInstance(secureRandomAlgorithm);
	}
}
