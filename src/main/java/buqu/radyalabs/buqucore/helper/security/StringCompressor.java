package buqu.radyalabs.buqucore.helper.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of the wire format and of the stored pages. Both callers compress UTF-16LE
 * text, so decompress reads the bytes back as UTF-16LE.
 */
public class StringCompressor {

	public static byte[] compress(byte[] input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(input);
		// close finishes the stream and writes the GZIP trailer. Reading out before it would give
		// a truncated stream.
		gzip.close();
		return out.toByteArray();
	}

	public static String decompress(byte[] input) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(input));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Reads until the stream reports its end.
		while ((read = gzip.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		gzip.close();
		// The bytes are read as UTF-16LE, so input compressed from text in another encoding comes
		// back garbled.
		return out.toString("UTF-16LE");
	}
}
