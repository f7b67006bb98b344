package standin.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stand-in for the device's key store: the JCA provider "AndroidKeyStore" that Android installs in
 * every app process and Robolectric (the host) lacks. It serves what the app asks of it: the
 * "AndroidKeyStore" KeyStore (load(null), getKey(alias, null)) and its AES KeyGenerator, which takes
 * a KeyGenParameterSpec, reads the alias and key size the code set and stores each new key under
 * that alias. The keys live in an in-memory JDK PKCS12 store; they are plain AES keys that any
 * provider's Cipher can use (no secure hardware, no binding to a fingerprint, never invalidated).
 * As a Robolectric TestEnvironmentLifecyclePlugin (META-INF/services in src/test/resources) it is
 * installed afresh, empty, for every Robolectric run: each test and the start command.
 */
public class AndroidKeyStoreProvider extends Provider implements TestEnvironmentLifecyclePlugin {

    static final String NAME = "AndroidKeyStore";
    /** Protects the entries inside the PKCS12 store; callers pass none, as on Android. */
    static final char[] PASSWORD = NAME.toCharArray();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android key store");
        KeyStoreSpi keys;
        try {
            keys = (KeyStoreSpi) Security.getProvider("SUN").getService("KeyStore", "PKCS12").newInstance(null);
            keys.engineLoad(null, null);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store(keys);
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator(keys);
            }
        });
    }

    @Override
    public void onSetupApplicationState() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** One view of the shared store; load(null) keeps what is stored, as on Android. */
    static final class Store extends KeyStoreSpi {
        final KeyStoreSpi keys;

        Store(KeyStoreSpi keys) {
            this.keys = keys;
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("Can not serialize AndroidKeyStore to OutputStream");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            return keys.engineGetKey(alias, PASSWORD);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            keys.engineSetKeyEntry(alias, key, PASSWORD, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            keys.engineSetKeyEntry(alias, key, chain);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return keys.engineGetCertificateChain(alias);
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return keys.engineGetCertificate(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return keys.engineGetCreationDate(alias);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            keys.engineSetCertificateEntry(alias, cert);
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            keys.engineDeleteEntry(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return keys.engineAliases();
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.engineContainsAlias(alias);
        }

        @Override
        public int engineSize() {
            return keys.engineSize();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.engineIsKeyEntry(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return keys.engineIsCertificateEntry(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return keys.engineGetCertificateAlias(cert);
        }
    }

    /** AES keys made from a KeyGenParameterSpec and stored under its alias. */
    static final class Generator extends KeyGeneratorSpi {
        final KeyStoreSpi keys;
        String alias;
        int keySize;

        Generator(KeyStoreSpi keys) {
            this.keys = keys;
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Cannot initialize without a KeyGenParameterSpec");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            keySize = spec.getKeySize() == -1 ? 128 : spec.getKeySize(); // Android's default for AES
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("Cannot initialize without a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("Cannot initialize without a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyGenerator aes = KeyGenerator.getInstance("AES");
                aes.init(keySize);
                SecretKey key = aes.generateKey();
                keys.engineSetKeyEntry(alias, key, PASSWORD, null);
                return key;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
