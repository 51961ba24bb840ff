/*
 * Holds one reading page and converts its CDataValue between plain text and a stored encrypted
 * form. Wrapping encodes the text as UTF-16LE bytes, compresses them with StringCompressor,
 * encrypts them with a RijndaelCryptLocal built from DeviceID and BookID, and Base64-encodes the
 * result. Unwrapping runs the same steps in reverse. DeviceID and BookID must be set on the
 * instance before either step, and the copying constructor and decryptPage both set them first.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import android.util.Base64;

import buqu.radyalabs.buqucore.helper.security.RijndaelCryptLocal;
import buqu.radyalabs.buqucore.helper.security.StringCompressor;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;

public class ModelReadingPage implements Serializable{

	public String BookPageID;
	public String Status;
	public String ThumbImage;
	public String PageVersion;
	public String Notification;
	public String CDataValue;
	private String DeviceID;
	private String BookID;
	
	public ModelReadingPage(String bookPageID, String status, String thumbImage, String pageVersion, String notification, String CDataValue){
		this.BookPageID = bookPageID;
		this.Status = status;
		this.ThumbImage = thumbImage;
		this.PageVersion = pageVersion;
		this.Notification = notification;
		this.CDataValue = CDataValue;
	}
	
	public ModelReadingPage(XmlPullParser parser){
		BookPageID = parser.getAttributeValue(null, "BookPageID");
		Status = parser.getAttributeValue(null, "Status");
		ThumbImage = parser.getAttributeValue(null, "ThumbImage");
		PageVersion = parser.getAttributeValue(null, "PageVersion");
		Notification = parser.getAttributeValue(null, "Notification");
		CDataValue = parser.getAttributeValue(null, "CDataValue");
	}
	
	/**
	 * Builds the encrypted copy. The key fields are assigned before wrapString because it reads
	 * them, and a null source CDataValue throws NullPointerException from getBytes.
	 */
	public ModelReadingPage(ModelReadingPage readingPage, String DeviceID, String BookID) throws IOException{
		this.DeviceID = DeviceID;
		this.BookID = BookID;
		
		String encCDataValue = wrapString(readingPage.CDataValue);
		
		this.BookPageID = readingPage.BookPageID;
		this.Status = readingPage.Status;
		this.ThumbImage = readingPage.ThumbImage;
		this.PageVersion = readingPage.PageVersion;
		this.Notification = readingPage.Notification;
		this.CDataValue = encCDataValue;
	}

	/**
	 * Sets the key fields on this instance, not on the argument, then returns a new page holding
	 * the plain text. The returned page has no DeviceID or BookID.
	 */
	public ModelReadingPage decryptPage(ModelReadingPage encryptedReadingPage, String DeviceID, String BookID) throws IOException{
		this.DeviceID = DeviceID;
		this.BookID = BookID;
		
		String decCDataValue = unWrapString(encryptedReadingPage.CDataValue);
		return new ModelReadingPage(encryptedReadingPage.BookPageID, encryptedReadingPage.Status, encryptedReadingPage.ThumbImage, encryptedReadingPage.PageVersion, encryptedReadingPage.Notification, decCDataValue);
	}
	
	public String wrapString(String baseString) throws IOException{
		RijndaelCryptLocal rc = new RijndaelCryptLocal(this.DeviceID, this.BookID);
		byte[] baseByte = baseString.getBytes(Charset.forName("UTF-16LE"));
		byte[] compressByte = StringCompressor.compress(baseByte);
		// Base64.DEFAULT inserts line breaks into long output, and decoding with DEFAULT in
		// unWrapString accepts them.
		return Base64.encodeToString(rc.encrypt(compressByte), Base64.DEFAULT);
	}

	public String unWrapString(String encryptString) throws IOException{
		RijndaelCryptLocal rc = new RijndaelCryptLocal(this.DeviceID, this.BookID);
		byte[] encryptByte = Base64.decode(encryptString, Base64.DEFAULT);
		byte[] compressByte =  rc.decrypt(encryptByte);
		return StringCompressor.decompress(compressByte);
	}
	
}
