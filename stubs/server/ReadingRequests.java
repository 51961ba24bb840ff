// Stands in for the book service's reading requests (the app's reader): a book's pages, one per
// reqBookReadingBookPage3, to the users who may read them; its table of contents; and its full-text
// index, counted from the pages' text. The pages and TOC are the Pages and TOC of the Book elements
// of catalogue.xml; who may read what comes from the store (StoreRequests).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

class ReadingRequests {

	private final BookService s;
	/** The thumbnail of every page: Base64 of a small PNG of a page with grey lines of text. */
	private final String thumbnail;

	ReadingRequests(BookService service) throws IOException {
		s = service;
		thumbnail = thumbnail();
		s.on("reqBookReadingBookPage3", this::page);
		s.on("reqBookReadingBookTOC", this::toc);
		s.on("reqBookReadingBookFullTextIndex", this::textIndex);
	}

	/** The page BookPageID1 (1-based) as a Page element whose CDATA is the page's HTML, if the user may read it. */
	private void page(Map<String, String> r, Answer a) {
		Element book = s.store.book(r, a);
		if (book == null) {
			return;
		}
		List<Element> pages = pages(book);
		int page;
		try {
			page = Integer.parseInt(r.get("BookPageID1"));
		} catch (NumberFormatException e) {
			page = 0;
		}
		if (page < 1 || page > pages.size()) {
			a.fail(book.getAttribute("BookTitle") + " has no page " + r.get("BookPageID1"));
			return;
		}
		if (!s.store.mayRead(s.accounts.get(r.get("UserRegID")), book, page)) {
			a.fail("Page " + page + " of " + book.getAttribute("BookTitle") + " is not free: buy it first");
			return;
		}
		String width = BookService.child(book, "Pages").getAttribute("Width");
		String html = "<html><head><meta name=\"viewport\" content=\"width=" + width + "\"/></head><body>"
				+ pages.get(page - 1).getTextContent().trim() + "</body></html>";
		a.cdata("Page", html, "BookPageID", "" + page, "Status", "1", "ThumbImage", thumbnail, "PageVersion", "1", "Notification", "");
	}

	/** The TOC XML as the text of Response: each GroupChapter and Chapter numbered in order. */
	private void toc(Map<String, String> r, Answer a) {
		Element book = s.store.book(r, a);
		if (book == null) {
			return;
		}
		StringBuilder xml = new StringBuilder("<TOC StartingTOCPageIndex=\"1\">");
		int group = 0;
		for (Element groupChapter : BookService.children(BookService.child(book, "TOC"), "GroupChapter")) {
			group++;
			xml.append("<GroupChapter GroupChapterID=\"").append(group).append("\" GroupChapterTitle=\"")
					.append(groupChapter.getAttribute("GroupChapterTitle")).append("\" GroupChapterIndex=\"").append(group)
					.append("\" LinkToPage=\"").append(groupChapter.getAttribute("LinkToPage"))
					.append("\" UseRelativeTOCPageIndex=\"0\" IsVisible=\"1\">");
			int chapter = 0;
			for (Element each : BookService.children(groupChapter, "Chapter")) {
				chapter++;
				xml.append("<Chapter ChapterID=\"").append(group).append('.').append(chapter).append("\" ChapterTitle=\"")
						.append(each.getAttribute("ChapterTitle")).append("\" ChapterIndex=\"").append(chapter)
						.append("\" UseRelativeTOCPageIndex=\"0\" LinkToPage=\"").append(each.getAttribute("LinkToPage")).append("\"/>");
			}
			xml.append("</GroupChapter>");
		}
		a.attr("CDataContent", "TOC").attr("CDataMode", "XML").cdata(xml.append("</TOC>").toString());
	}

	/** The Semantic XML as the text of Response: one BkTkn per word of the pages' text (lower case), with the pages it is on. */
	private void textIndex(Map<String, String> r, Answer a) {
		Element book = s.store.book(r, a);
		if (book == null) {
			return;
		}
		Map<String, Map<Integer, Integer>> words = new TreeMap<String, Map<Integer, Integer>>();
		List<Element> pages = pages(book);
		for (int page = 1; page <= pages.size(); page++) {
			String text = pages.get(page - 1).getTextContent().replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
			for (String word : text.split("[^\\p{L}\\p{N}]+")) {
				if (!word.isEmpty()) {
					words.computeIfAbsent(word, w -> new LinkedHashMap<Integer, Integer>()).merge(page, 1, Integer::sum);
				}
			}
		}
		StringBuilder xml = new StringBuilder("<Semantic>");
		for (Map.Entry<String, Map<Integer, Integer>> word : words.entrySet()) {
			int total = 0;
			StringBuilder onPage = new StringBuilder();
			for (Map.Entry<Integer, Integer> page : word.getValue().entrySet()) {
				total += page.getValue();
				onPage.append(onPage.length() == 0 ? "" : "|").append(page.getKey()).append(':').append(page.getValue());
			}
			xml.append("<BkTkn Tkn=\"").append(word.getKey()).append("\" Total=\"").append(total)
					.append("\" OnPage=\"").append(onPage).append("\"/>");
		}
		a.attr("CDataContent", "FullTextIndex").attr("CDataMode", "XML").cdata(xml.append("</Semantic>").toString());
	}

	private static List<Element> pages(Element book) {
		return BookService.children(BookService.child(book, "Pages"), "Page");
	}

	private static String thumbnail() throws IOException {
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 80);
		g.setColor(Color.LIGHT_GRAY);
		for (int y = 10; y < 70; y += 8) {
			g.fillRect(8, y, 44, 3);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}
}
