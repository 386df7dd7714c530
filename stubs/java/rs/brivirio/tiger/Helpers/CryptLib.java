// Stand-in for the outside CryptLib encryption library, which is not served: written from its
// callers (SecurityHelper, OAuthToken). AES/CBC/PKCS5 with a SHA-256 digest of the key, a random
// 16-byte IV in front of the cipher text, the whole Base64-encoded.
package rs.brivirio.tiger.Helpers;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLib {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /**
     * Key of the static encrypt/decrypt, which take none.
     */
    private static final String DEFAULT_KEY = "CryptLib-stand-in-default-key";
    private static final SecureRandom RANDOM = new SecureRandom();

    public String encryptPlainTextWithRandomIV(String plainText, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public String decryptCipherTextWithRandomIV(String cipherText, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] in = Base64.getDecoder().decode(cipherText);
        if (in.length <= IV_LENGTH) {
            throw new IllegalBlockSizeException("Cipher text is shorter than its IV");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
    }

    /**
     * Encrypts with the library's own key; null stays null.
     */
    public static String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            return new CryptLib().encryptPlainTextWithRandomIV(plainText, DEFAULT_KEY);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * Decrypts what encrypt produced; null stays null, text that does not decrypt gives null.
     */
    public static String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            return new CryptLib().decryptCipherTextWithRandomIV(cipherText, DEFAULT_KEY);
        } catch (GeneralSecurityException | UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKeySpec secretKey(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES");
    }
}
