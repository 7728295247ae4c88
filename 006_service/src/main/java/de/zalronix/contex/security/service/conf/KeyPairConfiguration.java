/*
 * Supplies the signing setup: a KeyPairProvider chosen by keypair.mode, which either generates a
 * random key pair or loads one from a key store, plus a SignatureProvider set to an algorithm
 * name. It also registers the placeholder configurer that resolves the ${...} placeholders and
 * their defaults in @Value injections.
 */
package de.zalronix.contex.security.service.conf;

import de.zalronix.contex.security.service.conf.util.ConditionalOnExpression;
import de.zalronix.contex.security.signature.KeyPairProvider;
import de.zalronix.contex.security.signature.KeyStoreKeyPairProvider;
import de.zalronix.contex.security.signature.RandomKeyPairProvider;
import de.zalronix.contex.security.signature.SignatureProvider;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;

/**
 * Configuration of the key pair and signature provider.
 */
@Configuration
public class KeyPairConfiguration {

  private static final Logger LOGGER = LoggerFactory.getLogger(KeyPairConfiguration.class);

  @Bean
  public static PropertySourcesPlaceholderConfigurer propertyPlaceholderConfigurer() {
    return new PropertySourcesPlaceholderConfigurer();
  }

  /**
   * keypair.mode defaults to random, so this block is active unless the property names another
   * mode. A value that is neither random nor keystore activates neither block, leaving no
   * KeyPairProvider at all.
   */
  @ConditionalOnExpression("'${keypair.mode:random}'.equals('random')")
  public static class Random {

    @Bean
    public KeyPairProvider random(@Value("${keypair.random.secure.algorithm:SHA1PRNG}") String secureRandomAlgorithm,
                                  @Value("${keypair.random.key.algorithm:DSA}") String keyPairAlgorithm) {
      RandomKeyPairProvider provider = new RandomKeyPairProvider();
      provider.setSecureRandomAlgorithm(secureRandomAlgorithm);
      // With the defaults, the generated keys are DSA, which pairs with the default SHA1withDSA
      // signature algorithm below. Changing one without the other yields keys the signature
      // algorithm cannot use.
      provider.setKeyPairAlgorithm(keyPairAlgorithm);
      return provider;
    }
  }

  @ConditionalOnExpression("'${keypair.mode:random}'.equals('keystore')")
  public static class Keystore {

    @Value("${keypair.keystore.type:JKS}") private String keyStoreType;
    /**
     * Only the store type has a default (JKS); the location, both passwords and the alias must be
     * set in the properties when this block is active.
     */
    @Value("${keypair.keystore.location}") private Resource keyStoreLocation;
    @Value("${keypair.keystore.password}") private char[] keyStorePassword;
    @Value("${keypair.keystore.key.alias}") private String keyAlias;
    @Value("${keypair.keystore.key.password}") private String keyPassword;

    @Bean
    public KeyPairProvider keyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
      // Each check fails with a named message before any file is opened.
      Assert.notNull(keyStoreLocation, "KeyStore location must be specified");
      Assert.notNull(keyStorePassword, "KeyStore password must be specified");
      Assert.notNull(keyAlias, "Key alias must be specified");
      Assert.notNull(keyPassword, "Key password must be specified");

      LOGGER.debug("Loading KeyStore of type [{}] from [{}]", keyStoreType, keyStoreLocation.getDescription());
      // KeyStore.getInstance throws KeyStoreException for an unknown type; a wrong store password
      // makes load throw IOException.
      final KeyStore keyStore = KeyStore.getInstance(keyStoreType);
      // The store password is injected as a char array because KeyStore.load takes one; the input
      // stream from the resource is closed once loaded.
      try (InputStream in = keyStoreLocation.getInputStream()) {
        keyStore.load(in, keyStorePassword);
      }

      LOGGER.debug("Using alias [{}]", keyAlias);
      KeyStoreKeyPairProvider provider = new KeyStoreKeyPairProvider();
      // The loaded store, alias and key password are handed over as they are; this method does not
      // check that the alias exists in the store.
      provider.setKeyStore(keyStore);
      provider.setAlias(keyAlias);
      provider.setPassword(keyPassword);
      return provider;
    }
  }

  @Bean
  public SignatureProvider signatureProvider(@Value("${signature.algorithm:SHA1withDSA}") String signatureAlgorithm) {
    final SignatureProvider provider = new SignatureProvider();
    provider.setSignatureAlgorithm(signatureAlgorithm);
    return provider;
  }
}
