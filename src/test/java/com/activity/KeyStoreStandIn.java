package com.activity;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for Android's "AndroidKeyStore" provider, which Robolectric lacks: AES keys kept in
 * memory under their alias. A key that needs the user's authentication (the fingerprint key) is
 * refused, as no lock screen stands behind it here.
 */
public final class KeyStoreStandIn extends Provider {

	static final Map<String, Key> KEYS = new ConcurrentHashMap<String, Key>();

	private KeyStoreStandIn() {
		super("AndroidKeyStore", 1.0, "keystore stand-in for tests");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	/** Puts this stand-in in place of any earlier one (each test's classes may be loaded anew). */
	public static void install() {
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new KeyStoreStandIn());
	}

	public static final class Store extends KeyStoreSpi {
		@Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
		@Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
		@Override public Certificate engineGetCertificate(String alias) { return null; }
		@Override public Date engineGetCreationDate(String alias) { return null; }
		@Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
		@Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
		@Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
		@Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
		@Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
		@Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
		@Override public int engineSize() { return KEYS.size(); }
		@Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
		@Override public boolean engineIsCertificateEntry(String alias) { return false; }
		@Override public String engineGetCertificateAlias(Certificate cert) { return null; }
		@Override public void engineStore(OutputStream stream, char[] password) { }
		@Override public void engineLoad(InputStream stream, char[] password) { }
	}

	public static final class Generator extends KeyGeneratorSpi {
		private String alias;

		@Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }
		@Override protected void engineInit(int keysize, SecureRandom random) { throw new UnsupportedOperationException(); }

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
			if (spec.isUserAuthenticationRequired())
				throw new InvalidAlgorithmParameterException("no lock screen here");
			alias = spec.getKeystoreAlias();
		}

		@Override
		protected SecretKey engineGenerateKey() {
			try {
				SecretKey key = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
				KEYS.put(alias, key);
				return key;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
