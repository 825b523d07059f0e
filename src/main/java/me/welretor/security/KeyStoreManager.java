package me.welretor.security;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class KeyStoreManager {

    private KeyStore keyStore;
    private Context context;

    public KeyStoreManager(Context context) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        this.context = context;
        // The keystore is loaded once here. Every later alias lookup uses this instance.
        this.keyStore = loadKeyStore();
    }

    /**
     * True if keystore is supported and available for use
     */
    public static boolean isSupported() {
        // Only checks that the provider is registered. It does not check that a key exists.
        return Security.getProvider("AndroidKeyStore") != null;
    }

    /**
     * Check for existence of keypair
     * @param alias The alias of the key used to store in keystore
     */
    public boolean hasKey(String alias) throws KeyStoreException {
        return keyStore.containsAlias(alias);
    }

    /**
     * Deletes key from keystore
     * @param alias The alias of the key used to store in keystore
     */
    public void deleteKey(String alias) throws KeyStoreException {
        keyStore.deleteEntry(alias);
    }

    /**
     * Generates an AES database key wrapped by an RSA key.
     * @param alias The alias of the key to store in keystore
     * @return A base 64 encoded key to be used for DB access
     */
    public String generateWrappedKey(String alias) throws
            NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, NoSuchPaddingException,
            IllegalBlockSizeException, InvalidKeyException {
        // The AES key only exists in wrapped form. Losing or deleting the alias makes the stored
        // string impossible to recover.
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        SecretKey key = keyGen.generateKey();

        KeyPair keyPair;
        // API 23 and newer use KeyGenParameterSpec. Older versions need the deprecated
        // KeyPairGeneratorSpec.
        if (Build.VERSION.SDK_INT >= 23) {
            keyPair = createKeyPair(alias);
        } else {
            keyPair = createKeyPairLegacy(alias);
        }

        // The padding must match the PKCS1 encryption padding allowed in createKeyPair, and
        // decryptKey must use the same transformation.
        RsaCipher rsaCipher = new RsaCipher("RSA/ECB/PKCS1Padding");
        return rsaCipher.wrapKey(key, keyPair.getPublic());
    }

    /**
     * Unwraps an encryption key used for creating a secure database
     * @param alias A string identifying the key
     * @param encryptedKey A Base64 encoded string of an AES key wrapped by the RSA key
     * @return A Key to be used for decrypting the database secret
     */
    public Key decryptKey(String alias, String encryptedKey) throws
            UnrecoverableEntryException, NoSuchAlgorithmException,
            KeyStoreException, NoSuchPaddingException, InvalidKeyException {
        // A null key throws a NullPointerException here rather than the IllegalStateException.
        if (encryptedKey.isEmpty()) {
            throw new IllegalStateException("Encryption key is empty");
        }

        // getKeyPair can return null, and an alias with no certificate throws NullPointerException
        // inside it, so an unknown alias fails at getPrivate.
        KeyPair keyPair = getKeyPair(alias);

        RsaCipher rsaCipher = new RsaCipher("RSA/ECB/PKCS1Padding");
        return rsaCipher.unwrapKey(encryptedKey, "AES", Cipher.SECRET_KEY, keyPair.getPrivate());
    }

    private KeyStore loadKeyStore() throws CertificateException,
            NoSuchAlgorithmException, IOException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // A null parameter is how the AndroidKeyStore is loaded. No stream or password is used.
        keyStore.load(null);

        return keyStore;
    }

    /**
     * Pre Marshmallow keypair creation
     */
    private KeyPair createKeyPairLegacy(String alias) throws
            InvalidAlgorithmParameterException, NoSuchProviderException,
            NoSuchAlgorithmException {
        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        Calendar cal = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate is valid for 25 years from creation.
        end.add(Calendar.YEAR, 25);

        KeyPairGeneratorSpec.Builder keyGenBuilder = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSerialNumber(BigInteger.ONE)
                .setSubject(new X500Principal(String.format("CN=%s CA Certificate", alias)))
                .setStartDate(cal.getTime())
                .setEndDate(end.getTime());

        kpGenerator.initialize(keyGenBuilder.build());

        return kpGenerator.generateKeyPair();
    }

    /**
     * Marshmallow keypair creation using KeyGenParameterSpec
     */
    @TargetApi(Build.VERSION_CODES.M)
    private KeyPair createKeyPair(String alias) throws
            InvalidAlgorithmParameterException, NoSuchProviderException,
            NoSuchAlgorithmException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        kpg.initialize(new KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT|KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setKeySize(2048)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build());

        return kpg.generateKeyPair();
    }

    private KeyPair getKeyPair(String alias) throws KeyStoreException, UnrecoverableEntryException, NoSuchAlgorithmException {
        // The AndroidKeyStore needs no password, so null is passed.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
        Certificate publicKeyCert = keyStore.getCertificate(alias);
        PublicKey publicKey = publicKeyCert.getPublicKey();

        if (privateKey != null && publicKey != null) {
            return new KeyPair(publicKey, privateKey);
        } else {
            return null;
        }
    }
}
