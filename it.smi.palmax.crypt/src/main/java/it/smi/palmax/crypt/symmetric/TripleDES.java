/*
 * Encrypts bytes with Triple DES under a freshly generated 24-byte random key, puts that key in
 * front of the ciphertext and Base64-encodes the whole. Decryption reverses this: it decodes,
 * splits off the first 24 bytes as the key and decrypts the rest. The String variants wrap the
 * byte methods using the platform default charset, so both sides must run with the same charset.
 */
package it.smi.palmax.crypt.symmetric;

import it.smi.palmax.crypt.utility.RandomSaltGenerator;
import it.smi.palmax.crypt.utility.Utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class TripleDES {
    /**
     * This is the split point between key and ciphertext, so encrypt and decrypt must agree on it.
     */
    private static int KEY_LENGTH = 24; // 3DES can handle only keys of length 192 bit
                                        // (24 * 8)
    private static String ALGORITHM = "TripleDES";

    public static String getEncryptAsString(String psw)
	    throws InvalidKeyException, NoSuchAlgorithmException,
	    NoSuchPaddingException, IllegalBlockSizeException,
	    BadPaddingException {
	return new String(encrypt(psw.getBytes()));
    }

    public static byte[] encrypt(byte[] psw) throws NoSuchAlgorithmException,
	    NoSuchPaddingException, InvalidKeyException,
	    IllegalBlockSizeException, BadPaddingException {
	// generate the random salt
	RandomSaltGenerator generator = new RandomSaltGenerator();
	// A new key is made on every call, so encrypting the same input twice gives different output.
	byte[] key = generator.generateSalt(KEY_LENGTH);
	SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
	Cipher cipher = Cipher.getInstance(ALGORITHM);
	cipher.init(Cipher.ENCRYPT_MODE, keySpec);
	byte[] encPsw = cipher.doFinal(psw);
	// The layout is key then ciphertext: a 16-byte ciphertext gives 40 bytes, which Base64 turns
	// into 56 characters.
	byte[] finalPass = Utils.appendArrays(key, encPsw);
	return Utils.toBase64(finalPass);
    }

    public static String getDecryptAsString(String psw)
	    throws InvalidKeyException, NoSuchAlgorithmException,
	    NoSuchPaddingException, IllegalBlockSizeException,
	    BadPaddingException {
	return new String(decrypt(psw.getBytes()));
    }

    public static byte[] decrypt(byte[] psw) throws InvalidKeyException,
	    NoSuchAlgorithmException, NoSuchPaddingException,
	    IllegalBlockSizeException, BadPaddingException {
	byte[] res = Utils.fromBase64(psw);
	byte[] key = new byte[KEY_LENGTH];
	// Decoded input shorter than 24 bytes makes this copy throw before any decryption happens.
	System.arraycopy(res, 0, key, 0, KEY_LENGTH);
	byte[] encPsw = new byte[res.length - KEY_LENGTH];
	System.arraycopy(res, KEY_LENGTH, encPsw, 0, encPsw.length);
	SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
	Cipher cipher = Cipher.getInstance(ALGORITHM);
	cipher.init(Cipher.DECRYPT_MODE, keySpec);
	return cipher.doFinal(encPsw);
    }

}
