/*
 * Requests help content for a language and help version and turns the XML reply into a
 * ModelDocument holding ModelSection entries, each possibly carrying CDATA text. Parsing descends
 * Response, then Document, then Section through readResponse, readDocuments and readSections. Each
 * of these checks its start tag with require and leaves the parser on that element's end tag for
 * the caller's loop. onSuccessRequest decides success from the Status attribute after parsing and
 * then calls onFinishRequest. A transport failure sets a failed status directly.
 */
package buqu.radyalabs.buqucore.dataservice;

import android.content.Context;
import android.util.Xml;

import buqu.radyalabs.buqucore.model.apiresponse.ModelDocument;
import buqu.radyalabs.buqucore.model.apiresponse.ModelSection;

import com.radyalabs.irfan.util.AppUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApiReqAppHelp extends BaseApi {
	private static final String TAG = "ApiReqAppHelp";
	protected String RespCode;
	protected String Status;
	protected String ServerTime;
	protected String Notification;
	protected String AppRegID;
	protected String AppHelpVersion;
	protected ModelDocument document;

	public ApiReqAppHelp(Context context, String ServiceID, String AppVersion, String SignOwner, String AppRegID, String Language, String AppHelpVersion) {
		super(context);
		apiParam.put("ServiceID", ServiceID);
		apiParam.put("AppVersion", AppVersion);
		apiParam.put("SignOwner", SignOwner);
		apiParam.put("AppRegID", AppRegID);
		apiParam.put("Language", Language);
		apiParam.put("AppHelpVersion", AppHelpVersion);
	}

	@Override
	public String getRequestCode() {
		return "reqAppHelp";
	}

	@Override
	protected void onSuccessRequest(String res) {
		this.responseStatus = 1;
		this.responseNotification="Success";
		AppUtility.logD(TAG, res);

		// Status is only assigned during parsing, so the check below must follow it.
		this.parseResponse(res);

		if (Status == null || !Status.equals("1")) {
			this.responseStatus = 0;
			this.responseNotification="Failed";
		}

		onFinishRequest();
	}

	@Override
	protected void onFailedRequest(String res) {
		this.responseStatus = 0;
		this.responseNotification="Failed";

		onFinishRequest();
	}

	protected void parseResponse(String res) {
		XmlPullParser parser = Xml.newPullParser();
		InputStream in = new ByteArrayInputStream(res.getBytes());
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in,null);
			parser.nextTag();
			readResponse(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Only XML errors mark the request failed here. An IOException is just printed, and
			// the Status check in onSuccessRequest decides the outcome.
			responseStatus = 0;
			responseNotification = "Failed";
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, null, "Response");
		RespCode = parser.getAttributeValue(null, "RespCode");
		Status = parser.getAttributeValue(null, "Status");
		AppRegID = parser.getAttributeValue(null, "AppRegID");
		ServerTime = parser.getAttributeValue(null, "ServerTime");
		Notification = parser.getAttributeValue(null, "Notification");
		// The field is filled from the attribute named AppInfoVersion and is null when that
		// attribute is absent.
		AppHelpVersion = parser.getAttributeValue(null, "AppInfoVersion");

		while (parser.next() != XmlPullParser.END_TAG){
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String nextTag = parser.getName();
			// When several Document elements appear, each one replaces the previous one, so only
			// the last is kept.
			if (nextTag.equals("Document")) document = readDocuments(parser);
			else skip(parser);
		}

		// a response without a Document element leaves nothing to log
		if (document == null) return;

		AppUtility.logD(TAG, "DOCUMENT NAME : "+document.Name);
		AppUtility.logD(TAG, "SECTION SIZE : "+document.Sections.size());
		// Sections are numbered from 1 in the log, so index 0 prints as SECTION 1.
		for(int i = 0; i < document.Sections.size(); i++) {
			AppUtility.logD(TAG, "SECTION "+(i+1)+" NAME : "+document.Sections.get(i).Name);
			AppUtility.logD(TAG, "SECTION "+(i+1)+" ApplyOnlyTo : "+document.Sections.get(i).ApplyOnlyTo);
			AppUtility.logD(TAG, "SECTION "+(i+1)+" NotApplyOnlyTo : "+document.Sections.get(i).NotApplyOnlyTo);
			AppUtility.logD(TAG, "CDATA  "+(i+1)+" : "+document.Sections.get(i).CDataValue);
		}
	}

	protected ModelDocument readDocuments(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Document");
		ModelDocument document = new ModelDocument(parser);

		// Walks the Document's children up to its end tag, appending each Section in document
		// order and passing any other element to skip.
		while (parser.next() != XmlPullParser.END_TAG){
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String nextTag = parser.getName();
			if (nextTag.equals("Section")) document.Sections.add(readSections(parser));
			else skip(parser);
		}
		return document;
	}

	protected ModelSection readSections(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Section");
		ModelSection section = new ModelSection(parser);
		// nextToken is used because next() would report CDATA as plain TEXT; only CDATA placed
		// after the start tag and any whitespace is captured, and CDataValue stays unset otherwise.
		int type = parser.nextToken();
		// For a Section holding a space, then CDATA "x", then a space, the first token is
		// whitespace TEXT and the second is CDSECT, giving "x". nextTag then passes the trailing
		// space and stops on the end tag.
		if (type == XmlPullParser.TEXT && parser.isWhitespace()) type = parser.nextToken();
		if(type == XmlPullParser.CDSECT) section.CDataValue = parser.getText();
		// After the CDATA only whitespace may remain; any other content makes nextTag or require
		// throw. An empty Section already stands on its end tag.
		if (type != XmlPullParser.END_TAG) parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "Section");
		return section;
	}

}
