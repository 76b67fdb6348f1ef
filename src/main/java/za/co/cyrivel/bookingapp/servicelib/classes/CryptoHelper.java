/*
 * Encrypts and decrypts strings with AES in CBC mode and exchanges them as Base64 text. The
 * constructor derives the key from the MD5 digest of a passphrase and fixes the IV, so two helpers
 * built with the same passphrase can read each other's output. The string methods go through UTF-8
 * bytes and Base64. The byte methods re-initialise the one shared Cipher on every call, so one
 * instance should not be used from several threads at once. Crypto failures are logged and come
 * back as null byte arrays, which decryptString turns into an empty string.
 */
package za.co.cyrivel.bookingapp.servicelib.classes;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    public static final String TAG = "smsfwd";

    private Cipher aesCipher;
    private SecretKey secretKey;
    private IvParameterSpec ivParameterSpec;

    private static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static String CIPHER_ALGORITHM = "AES";
    // Used as the IV for every encrypt/decrypt operation
    private static byte[] rawSecretKey = new byte[16];
    private static String MESSAGEDIGEST_ALGORITHM = "MD5";

    public CryptoHelper() {
        this("CRYPTO_PASSPHRASE_PLACEHOLDER");
    }

    /**
     * MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the passphrase.
     */
    public CryptoHelper(String passphrase) {
        // AES key is the MD5 digest of the passphrase
        byte[] passwordKey = encodeDigest(passphrase);

        try {
            aesCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No such algorithm " + CIPHER_ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "No such padding PKCS5", e);
        }
        secretKey = new SecretKeySpec(passwordKey, CIPHER_ALGORITHM);
        ivParameterSpec = new IvParameterSpec(rawSecretKey);
    }

    public String encryptString(String toEncrypt) {
        String result = "";
        try {
            // Text is encoded as UTF-8 before encryption, which matches the UTF-8 decoding in
            // decryptString.
            result = encryptAsBase64(toEncrypt.getBytes("UTF8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String decryptString(String encryptedString) {
        String result = "";
        // An empty input returns an empty result without decrypting; Base64 or cipher failures
        // also end as an empty string, because each step's null result is checked before the next
        // step runs.
        if (!encryptedString.equals("")) {
            try {
                byte[] bytes = decryptFromBase64(encryptedString);
                byte[] clearData = (bytes != null) ? decrypt(bytes) : null;
                if (clearData != null) {
                    result = new String(clearData, "UTF8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String encryptAsBase64(byte[] clearData) {
        byte[] encryptedData = encrypt(clearData);
        return Base64.encodeBytes(encryptedData);
    }

    public byte[] decryptFromBase64(String base64EncodedString) {
        byte[] decoded = null;
        try {
            decoded = Base64.decode(base64EncodedString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    public byte[] encrypt(byte[] clearData) {
        byte[] encryptedBytes = null;
        try {
            // Initialising again before every operation resets the CBC chaining state with the
            // same key and IV, so each call is independent of earlier ones.
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key", e);
            return encryptedBytes;
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Invalid algorithm " + CIPHER_ALGORITHM, e);
            return encryptedBytes;
        }

        try {
            // PKCS7 padding rounds the output up to the next whole 16-byte block: 5 bytes of clear
            // data give 16 bytes, and exactly 16 bytes give 32.
            encryptedBytes = aesCipher.doFinal(clearData);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Illegal block size", e);
        } catch (BadPaddingException e) {
            Log.e(TAG, "Bad padding", e);
        }
        return encryptedBytes;
    }

    public byte[] decrypt(byte[] encryptedData) {
        byte[] decryptedBytes = null;
        try {
            aesCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key", e);
            return decryptedBytes;
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Invalid algorithm " + CIPHER_ALGORITHM, e);
            return decryptedBytes;
        }

        try {
            // Ciphertext that is not a multiple of 16 bytes, or that was made with another key,
            // fails here; the failure is logged and null is returned.
            decryptedBytes = aesCipher.doFinal(encryptedData);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Illegal block size", e);
        } catch (BadPaddingException e) {
            Log.e(TAG, "Bad padding", e);
        }
        return decryptedBytes;
    }

    private byte[] encodeDigest(String text) {
        byte[] digestBytes = null;

        try {
            MessageDigest digest = MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM);
            // getBytes uses the platform default charset, not UTF-8; ASCII passphrases give the
            // same key either way.
            digestBytes = digest.digest(text.getBytes());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No such algorithm " + MESSAGEDIGEST_ALGORITHM, e);
        }
        return digestBytes;
    }
}
