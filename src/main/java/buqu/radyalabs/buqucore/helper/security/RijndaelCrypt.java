package buqu.radyalabs.buqucore.helper.security;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (Rijndael with 128-bit blocks) in CBC mode with PKCS5 padding: the cipher of the wire format
 * BaseApi speaks with the book service. Key and IV are derived from a passphrase with SHA-256.
 */
public class RijndaelCrypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String PASSPHRASE = "buqu.radyalabs.buqucore";

	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public RijndaelCrypt() {
		this(PASSPHRASE);
	}

	protected RijndaelCrypt(String passphrase) {
		// The 32-byte SHA-256 digest supplies both values: bytes 0 to 15 are the AES-128 key and
		// bytes 16 to 31 are the IV. The same passphrase always gives the same pair, so changing
		// this derivation makes existing ciphertext unreadable.
		byte[] digest = sha256(passphrase);
		key = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
		iv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
	}

	public byte[] encrypt(byte[] input) {
		return run(Cipher.ENCRYPT_MODE, input);
	}

	public byte[] decrypt(byte[] input) {
		return run(Cipher.DECRYPT_MODE, input);
	}

	/**
	 * One-way hash of a password (SHA-256, lower-case hex): what the app sends instead of the
	 * password itself.
	 */
	public String passwordEncrypt(String password) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (byte b : sha256(password)) {
			// & 0xFF and %02x give two hex digits per byte with leading zeros kept, so the result
			// is always 64 characters.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	private byte[] run(int mode, byte[] input) {
		try {
			// A new Cipher is created on each call because Cipher objects hold state between
			// calls.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key, iv);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			// Crypto failures, including bad padding on decrypt, are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static byte[] sha256(String text) {
		try {
			// UTF-8 bytes, so the same text hashes the same on every device.
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
