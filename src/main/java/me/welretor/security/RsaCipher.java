package me.welretor.security;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 *  This class is used to encrypt data and to wrap and unwrap
 *  encryption keys. Encrypted data and wrapped keys are
 *  exchanged as Base64 encoded strings.
 *
 */
public class RsaCipher {

    /**
     * A single Cipher is shared, so each method calls init again and concurrent calls on one
     * instance must not overlap.
     */
    private Cipher cipher;

    public RsaCipher(String algorithm) throws NoSuchPaddingException, NoSuchAlgorithmException {
        cipher = Cipher.getInstance(algorithm);
    }

    /**
     * Wrap a secret key and encode it for string storage.
     * @param key An encryption key generated for the database
     * @param encryptionKey The public RSA encryption key used to wrap the database encryption key
     * @return A base 64 encoded string to be used for DB access
     */
    String wrapKey(Key key, Key encryptionKey) throws InvalidKeyException, IllegalBlockSizeException {
        cipher.init(Cipher.WRAP_MODE, encryptionKey);
        byte[] wrappedKey = cipher.wrap(key);

        // Flag 0 is Base64.DEFAULT, which adds line breaks. decode with the same flag reads this
        // back.
        return Base64.encodeToString(wrappedKey, 0);
    }

    /**
     * @param key A key which has been already wrapped with wrapKey
     * @param algorithm The algorithm that the key will be used, but not that this is not how it has been wrapped
     * @param keyType Probably one of Cipher.SECRET_KEY, Cipher.PRIVATE_KEY, or Cipher.PUBLIC_KEY
     * @param unwrappingKey The RSA key used to unwrap the key
     * @return The unwrapped key
     */
    Key unwrapKey(String key, String algorithm, int keyType, Key unwrappingKey) throws NoSuchAlgorithmException,
            InvalidKeyException {
        // The key must be a Base64 string produced by wrapKey. Malformed input makes decode throw
        // IllegalArgumentException.
        byte[] wrappedKey = Base64.decode(key, 0);

        cipher.init(Cipher.UNWRAP_MODE, unwrappingKey);

        // The algorithm and keyType only describe the resulting key. The unwrap itself uses the
        // cipher's own transformation.
        return cipher.unwrap(wrappedKey, algorithm, keyType);
    }

    /**
     * Encrypt bytes with a given key.
     * @param data The data to encrypt
     * @param key The encryption key
     * @return A Base64 encoded String of the encrypted data.
     */
    public String encrypt(byte[] data, Key key) throws
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The bytes passed to update are included in the output of doFinal. With RSA the whole
        // input must fit in one block.
        cipher.update(data);
        byte[] encrypted = cipher.doFinal();
        return Base64.encodeToString(encrypted, 0);
    }

    /**
     * Create a String from decrypted data.
     * @param encryptedData The Base64 encoded encrypted data
     * @param key The decryption key
     */
    public String decrypt(String encryptedData, Key key) throws
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] data = Base64.decode(encryptedData, 0);
        cipher.init(Cipher.DECRYPT_MODE, key);
        cipher.update(data);
        byte[] decrypted = cipher.doFinal();
        // Decodes the bytes with the platform default charset.
        return new String(decrypted);
    }
}
