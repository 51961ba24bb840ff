package buqu.radyalabs.buqucore.helper.security;

/**
 * The cipher of the pages stored on the device: AES keyed from the device id and the book id, so
 * a page stored for one device and book reads back only with the same two ids.
 */
public class RijndaelCryptLocal extends RijndaelCrypt {

	public RijndaelCryptLocal(String deviceID, String bookID) {
		// Device id and book id are joined with "/" before hashing. Changing the order or the
		// separator makes stored pages unreadable.
		super(deviceID + "/" + bookID);
	}
}
