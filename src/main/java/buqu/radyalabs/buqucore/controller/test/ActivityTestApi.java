/*
 * Turns a sample string into Base64 text through UTF-16LE encoding, StringCompressor compression
 * and RijndaelCrypt encryption. Each method that builds such text (wrap, encrypt or compress) has
 * a partner that runs the same steps in reverse order. Text must therefore be read back with the
 * partner of the method that produced it. onCreate only exercises the compress pair and keeps
 * neither result.
 */
package buqu.radyalabs.buqucore.controller.test;

import android.os.Bundle;
import android.util.Base64;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.BaseActivity;
import buqu.radyalabs.buqucore.helper.security.RijndaelCrypt;
import buqu.radyalabs.buqucore.helper.security.StringCompressor;

import java.io.IOException;
import java.nio.charset.Charset;

public class ActivityTestApi extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_api);

		String textToEncrypt = "<div>3. Sebutkan/berikan Kode Pembayaran <strong>0195750946845</strong> tersebut.</div>";

		try {
			// The decompressed value is discarded; an IOException from either step is printed, and
			// the activity still shows its layout.
			String compressed = compressString(textToEncrypt);
			decompressString(compressed);
		} catch (IOException e) {
	        e.printStackTrace();
        }

	}

	public String wrapString(String baseString) throws IOException {
		RijndaelCrypt rc = new RijndaelCrypt();
		byte[] baseByte = baseString.getBytes(Charset.forName("UTF-16LE"));
		byte[] compressByte = StringCompressor.compress(baseByte);
		// Compression runs before encryption, so unWrapString must decrypt first and decompress
		// second. Base64.DEFAULT inserts line breaks, which decoding with the same flag accepts.
		return Base64.encodeToString(rc.encrypt(compressByte), Base64.DEFAULT);
	}

	public String unWrapString(String encryptString) throws IOException {
		RijndaelCrypt rc = new RijndaelCrypt();
		byte[] encryptByte = Base64.decode(encryptString, Base64.DEFAULT);
		byte[] compressByte = rc.decrypt(encryptByte);
		return StringCompressor.decompress(compressByte);
	}
	public String encryptString(String baseString) {
		RijndaelCrypt rc = new RijndaelCrypt();

		byte[] baseByte = baseString.getBytes(Charset.forName("UTF-16LE"));
		return Base64.encodeToString(rc.encrypt(baseByte), Base64.DEFAULT);
	}
	public String decryptString(String encryptString) {
		RijndaelCrypt rc = new RijndaelCrypt();
		byte[] encryptByte = Base64.decode(encryptString, Base64.DEFAULT);
		byte[] baseByte = rc.decrypt(encryptByte);
		// The bytes must be read as UTF-16LE, the charset encryptString used; any other charset
		// would misread the two-byte code units.
		return new String(baseByte, Charset.forName("UTF-16LE"));
	}
	public String compressString(String baseString) throws IOException {

		byte[] baseByte = baseString.getBytes(Charset.forName("UTF-16LE"));
		// Unlike wrapString, no encryption is applied, so the output can only be read by
		// decompressString, not by unWrapString.
		return Base64.encodeToString(StringCompressor.compress(baseByte), Base64.DEFAULT);
	}
	public String decompressString(String compressedString) throws IOException {
		byte[] compressedByte = Base64.decode(compressedString, Base64.DEFAULT);
		return StringCompressor.decompress(compressedByte);
	}
}
