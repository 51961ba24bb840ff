// Stands in for the book service's information requests (the app's setting screens): reqAppInfo
// answers the information documents of the catalogue (English first, then Indonesian, four
// sections each) and reqAppHelp the help document of the language asked for.
package server;

import java.util.Map;

import org.w3c.dom.Element;

class InfoRequests {

	private final BookService s;

	InfoRequests(BookService service) {
		s = service;
		s.on("reqAppInfo", this::appInfo);
		s.on("reqAppHelp", this::appHelp);
	}

	private void appInfo(Map<String, String> r, Answer a) {
		Element info = BookService.child(s.catalogue, "AppInfo");
		a.attr("AppRegID", r.get("AppRegID")).attr("AppInfoVersion", info.getAttribute("Version"));
		a.open("DocumentCollection", "Name", info.getAttribute("Name"));
		for (Element document : BookService.children(info, "Document")) {
			document(document, a);
		}
		a.close("DocumentCollection");
	}

	private void appHelp(Map<String, String> r, Answer a) {
		Element help = BookService.child(s.catalogue, "AppHelp");
		a.attr("AppRegID", r.get("AppRegID")).attr("AppInfoVersion", help.getAttribute("Version"))
				.attr("AppHelpVersion", help.getAttribute("Version"));
		for (Element document : BookService.children(help, "Document")) {
			if (document.getAttribute("Language").equals(r.get("Language"))) {
				document(document, a);
				return;
			}
		}
		a.fail("No help in the language " + r.get("Language"));
	}

	private static void document(Element document, Answer a) {
		a.open("Document", "Name", document.getAttribute("Name"), "Language", document.getAttribute("Language"));
		for (Element section : BookService.children(document, "Section")) {
			a.cdata("Section", section.getTextContent().trim(), "Name", section.getAttribute("Name"));
		}
		a.close("Document");
	}
}
