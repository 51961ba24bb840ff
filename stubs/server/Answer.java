// Stands in for the book service's answers: builds the <Response ...> one request gets from the
// stand-in (BookService), in the shapes the app's parsers read: Status and Notification always
// present, elements that carry attributes empty, CDATA right after the start tag of a text element.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Answer {

	private String status = "1";
	private String notification = "Success";
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final StringBuilder body = new StringBuilder();

	public Answer ok(String notification) {
		status = "1";
		this.notification = notification;
		return this;
	}

	public Answer fail(String notification) {
		status = "0";
		this.notification = notification;
		return this;
	}

	/** An attribute of the Response element; a null value is left out. */
	public Answer attr(String name, String value) {
		if (value != null) {
			attributes.put(name, value);
		}
		return this;
	}

	public Answer attrs(Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet()) {
			attr(e.getKey(), e.getValue());
		}
		return this;
	}

	/** A start tag with attributes given as name, value, name, value... */
	public Answer open(String element, String... nameValues) {
		body.append('<').append(element);
		for (int i = 0; i < nameValues.length; i += 2) {
			attribute(body, nameValues[i], nameValues[i + 1]);
		}
		body.append('>');
		return this;
	}

	public Answer close(String element) {
		body.append("</").append(element).append('>');
		return this;
	}

	/** An empty element carrying attributes. */
	public Answer empty(String element, Map<String, String> values) {
		body.append('<').append(element);
		for (Map.Entry<String, String> e : values.entrySet()) {
			attribute(body, e.getKey(), e.getValue());
		}
		body.append("/>");
		return this;
	}

	/** An element whose text is one CDATA section right after the start tag (Section, Page). */
	public Answer cdata(String element, String text, String... nameValues) {
		open(element, nameValues);
		return cdata(text).close(element);
	}

	/** Text as one CDATA section at this point (after no start tag: the text of Response, e.g. a synopsis). */
	public Answer cdata(String text) {
		if (text.contains("]]>")) {
			throw new IllegalArgumentException("CDATA text holds ]]>");
		}
		body.append("<![CDATA[").append(text).append("]]>");
		return this;
	}

	String toXml(String reqCode, String serverTime) {
		StringBuilder xml = new StringBuilder("<Response");
		attribute(xml, "RespCode", reqCode);
		attribute(xml, "Status", status);
		attribute(xml, "ServerTime", serverTime);
		attribute(xml, "Notification", notification);
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			attribute(xml, e.getKey(), e.getValue());
		}
		return xml.append('>').append(body).append("</Response>").toString();
	}

	private static void attribute(StringBuilder xml, String name, String value) {
		if (value == null) {
			return;
		}
		xml.append(' ').append(name).append("=\"");
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': xml.append("&amp;"); break;
			case '<': xml.append("&lt;"); break;
			case '>': xml.append("&gt;"); break;
			case '"': xml.append("&quot;"); break;
			case '\t': xml.append("&#9;"); break;
			case '\n': xml.append("&#10;"); break;
			case '\r': xml.append("&#13;"); break;
			default: xml.append(c);
			}
		}
		xml.append('"');
	}
}
