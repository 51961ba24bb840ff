// Stands in for the book service's store and purchase requests (the app's store screens and the
// reader's part-buying dialog): the category tree and front store, a category's books and a
// search, paged; synopsis, ratings and related books; purchase status, buying a part from the
// deposit and taking a book into the collection. The books and categories are the Store element of
// catalogue.xml; what a user bought, took and rated is kept on the Account.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import server.BookService.Account;

class StoreRequests {

	/** The Book attributes written in the catalogue as the answers carry them. */
	private static final String[] BOOK = { "PublisherID", "BookID", "BookTitle", "BookSubTitle", "AuthorList", "PublishedYear",
			"ISBN", "Language", "BookBrief", "TotalPages", "FreePages" };
	private static final String[] PART = { "PartType", "PartID", "PartInfo", "StartPage", "EndPage" };

	private final BookService s;
	private final Element store;
	private final Map<String, Element> books = new LinkedHashMap<String, Element>();
	private final Map<String, Element> categories = new LinkedHashMap<String, Element>();
	private final Map<String, String> publishers = new LinkedHashMap<String, String>();

	StoreRequests(BookService service) {
		s = service;
		store = BookService.child(s.catalogue, "Store");
		for (Element publisher : BookService.children(store, "Publisher")) {
			publishers.put(publisher.getAttribute("PublisherID"), publisher.getAttribute("PublisherName"));
		}
		for (Element book : BookService.children(store, "Book")) {
			books.put(book.getAttribute("BookID"), book);
		}
		NodeList all = store.getElementsByTagName("Category");
		for (int i = 0; i < all.getLength(); i++) {
			categories.put(((Element) all.item(i)).getAttribute("CategoryID"), (Element) all.item(i));
		}
		s.on("reqBookStoreCategories", (r, a) -> tree(r, a, false));
		s.on("reqBookStoreFrontstore", (r, a) -> tree(r, a, true));
		s.on("reqBookStoreBookListUnderCategory", this::underCategory);
		s.on("reqBookStoreBookListSearchResult", this::search);
		s.on("reqBookStoreBookSynopsis", this::synopsis);
		s.on("reqBookReadingSetRating", this::setRating);
		s.on("reqBookstoreBookRatingInfo", this::ratingInfo);
		s.on("reqAuthorOfThisBookAlsoWrote", this::authorAlsoWrote);
		s.on("reqReaderOfThisBookAlsoRead", this::readerAlsoRead);
		s.on("reqBookPurchaseStatus", this::purchaseStatus);
		s.on("reqBookstoreConfirmBuyBook", this::buy);
		s.on("reqBookStorePickBookRegisterToCollection", this::pick);
	}

	// ---- what other request groups use

	/** The catalogue's Book element (its attributes, Synopsis, Parts, and what the reading data adds), or null. */
	Element book(String bookId) {
		return books.get(bookId);
	}

	/** The attributes of a Book element as this user (null: none) sees the book. */
	Map<String, String> bookAttributes(Element book, Account user) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		for (String name : BOOK) {
			a.put(name, book.getAttribute(name));
		}
		a.put("PublisherName", publishers.get(book.getAttribute("PublisherID")));
		a.put("PurchaseStatus", purchaseStatus(book, user));
		a.put("CoverImageURL", s.coverUrl(book.getAttribute("Cover")));
		a.put("SellingCurrency", store.getAttribute("SellingCurrency"));
		a.putAll(prices(book, parts(book).get(0)));
		a.put("Readership", "" + holders(book).size());
		a.put("Rating", ratings(book).get("Rating"));
		a.put("PurchaseDate", user == null ? null : user.collection.get(book.getAttribute("BookID")));
		return a;
	}

	/** "purchased" (the whole book bought), "partial" (parts bought), "picked" (taken free) or "notyet". */
	String purchaseStatus(Element book, Account user) {
		String id = book.getAttribute("BookID");
		Set<String> owned = user == null ? null : user.parts.get(id);
		if (owned != null) {
			return owned.contains("Complete") ? "purchased" : "partial";
		}
		return user != null && user.collection.containsKey(id) ? "picked" : "notyet";
	}

	/** Whether the user (null: none) owns the part: bought, or the book bought whole or taken free. */
	boolean owns(Account user, Element book, Element part) {
		String status = purchaseStatus(book, user);
		return status.equals("purchased") || status.equals("picked")
				|| status.equals("partial") && user.parts.get(book.getAttribute("BookID")).contains(part.getAttribute("PartID"));
	}

	/** Whether the user (null: none) may read the 1-based page: a free page ("N": 1..N, "S-E": S..E) or one of a part owned. */
	boolean mayRead(Account user, Element book, int page) {
		String[] free = book.getAttribute("FreePages").split("-");
		if (page >= (free.length == 2 ? Integer.parseInt(free[0]) : 1) && page <= Integer.parseInt(free[free.length - 1])) {
			return true;
		}
		for (Element part : parts(book)) {
			if (owns(user, book, part) && page >= Integer.parseInt(part.getAttribute("StartPage"))
					&& page <= Integer.parseInt(part.getAttribute("EndPage"))) {
				return true;
			}
		}
		return false;
	}

	/** Rupiah as the price attributes carry them: dots between thousands ("40.500"). */
	static String rupiah(long amount) {
		return String.format(Locale.US, "%,d", amount).replace(',', '.');
	}

	// ---- requests

	private void tree(Map<String, String> r, Answer a, boolean withBooks) {
		a.attr("AppRegID", r.get("AppRegID")).attr("UserRegID", r.get("UserRegID"));
		for (Element root : BookService.children(store, "Category")) {
			if (root.getAttribute("Type").equals(r.get("CategoriesType"))) {
				category(root, s.accounts.get(r.get("UserRegID")), withBooks, a);
				return;
			}
		}
		a.fail("No categories of the type " + r.get("CategoriesType"));
	}

	private void category(Element category, Account user, boolean withBooks, Answer a) {
		a.open("Category", "CategoryID", category.getAttribute("CategoryID"), "Type", category.getAttribute("Type"),
				"BookCount", "" + booksIn(category).size(), "CategoryCaption", category.getAttribute("CategoryCaption"),
				"CategoryCaptionLocal", category.getAttribute("CategoryCaptionLocal"));
		for (Element child : BookService.children(category, "Category")) {
			category(child, user, withBooks, a);
		}
		for (String id : withBooks ? ids(category) : Collections.<String>emptyList()) {
			a.empty("Book", bookAttributes(books.get(id), user));
		}
		a.close("Category");
	}

	private void underCategory(Map<String, String> r, Answer a) {
		String id = r.get("CategoryID");
		if (id != null && !id.isEmpty() && !categories.containsKey(id)) {
			a.fail("No category " + id);
			return;
		}
		List<Element> list = id == null || id.isEmpty() ? new ArrayList<Element>() : booksIn(categories.get(id));
		if ("asc".equalsIgnoreCase(r.get("OrderingMethod")) || "desc".equalsIgnoreCase(r.get("OrderingMethod"))) {
			list.sort((x, y) -> x.getAttribute("BookTitle").compareToIgnoreCase(y.getAttribute("BookTitle")));
			if ("desc".equalsIgnoreCase(r.get("OrderingMethod"))) {
				Collections.reverse(list);
			}
		}
		a.attr("CategoryID", id);
		page(list, r, a);
	}

	/** Books whose title, authors, ISBN or publisher hold every word of Keywords (and the AuthorList, ISBN, PublisherName given). */
	private void search(Map<String, String> r, Answer a) {
		List<Element> found = new ArrayList<Element>();
		for (Element book : books.values()) {
			String publisher = publishers.get(book.getAttribute("PublisherID"));
			String text = (book.getAttribute("BookTitle") + " " + book.getAttribute("BookSubTitle") + " " + book.getAttribute("AuthorList")
					+ " " + book.getAttribute("ISBN") + " " + publisher).toLowerCase(Locale.ROOT);
			boolean match = contains(book.getAttribute("AuthorList"), r.get("AuthorList")) && contains(book.getAttribute("ISBN"), r.get("ISBN"))
					&& contains(publisher, r.get("PublisherName"));
			for (String word : (r.get("Keywords") == null ? "" : r.get("Keywords")).trim().split("\\s+")) {
				match &= text.contains(word.toLowerCase(Locale.ROOT));
			}
			if (match) {
				found.add(book);
			}
		}
		page(found, r, a);
	}

	private void synopsis(Map<String, String> r, Answer a) {
		Element book = book(r, a);
		if (book != null) {
			String html = BookService.child(book, "Synopsis").getTextContent().trim();
			a.attr("CDataContent", "Synopsis").attr("CDataMode", "HTML")
					.cdata("true".equalsIgnoreCase(r.get("HTMLBodyInnerOnly")) ? html : "<html><body>" + html + "</body></html>");
		}
	}

	private void setRating(Map<String, String> r, Answer a) {
		Account user = user(r, a);
		Element book = book(r, a);
		if (user == null || book == null) {
			return;
		}
		if (r.get("Rating") == null || !r.get("Rating").matches("[0-5]")) {
			a.fail("A rating is 0 to 5 stars");
			return;
		}
		Map<String, String> rating = new LinkedHashMap<String, String>();
		rating.put("Rating", r.get("Rating"));
		rating.put("Comment", r.get("Comment") == null ? "" : r.get("Comment"));
		rating.put("Date", BookService.now());
		user.ratings.put(book.getAttribute("BookID"), rating);
		a.ok("Thank you for rating " + book.getAttribute("BookTitle")).attrs(ratings(book));
	}

	private void ratingInfo(Map<String, String> r, Answer a) {
		Element book = book(r, a);
		if (book == null) {
			return;
		}
		a.attrs(ratings(book));
		List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
		for (Account account : s.accounts.values()) {
			Map<String, String> rating = account.ratings.get(book.getAttribute("BookID"));
			if (rating != null) {
				Map<String, String> comment = new LinkedHashMap<String, String>();
				comment.put("Date", rating.get("Date"));
				comment.put("UserName", account.profile.get("UserName"));
				comment.put("Comment", rating.get("Comment"));
				comment.put("Rating", rating.get("Rating"));
				comments.add(comment);
			}
		}
		comments.sort((x, y) -> y.get("Date").compareTo(x.get("Date")));
		for (Map<String, String> comment : pageOf(comments, r.get("CommentPerPage"), r.get("CurrentPage"))) {
			a.empty("Comment", comment);
		}
	}

	private void authorAlsoWrote(Map<String, String> r, Answer a) {
		Element book = book(r, a);
		if (book == null) {
			return;
		}
		Set<String> authors = authors(book);
		List<Element> list = new ArrayList<Element>();
		for (Element other : books.values()) {
			if (other != book && !Collections.disjoint(authors, authors(other))) {
				list.add(other);
			}
		}
		books(list, s.accounts.get(r.get("UserRegID")), a);
	}

	private void readerAlsoRead(Map<String, String> r, Answer a) {
		Element book = book(r, a);
		if (book == null) {
			return;
		}
		Set<String> ids = new LinkedHashSet<String>();
		for (Account holder : holders(book)) {
			ids.addAll(holder.collection.keySet());
		}
		ids.remove(book.getAttribute("BookID"));
		List<Element> list = new ArrayList<Element>();
		for (String id : ids) {
			list.add(books.get(id));
		}
		books(list, s.accounts.get(r.get("UserRegID")), a);
	}

	private void purchaseStatus(Map<String, String> r, Answer a) {
		Account user = user(r, a);
		Element book = book(r, a);
		if (user == null || book == null) {
			return;
		}
		List<Element> parts = parts(book);
		a.attr("PublisherID", book.getAttribute("PublisherID")).attr("BookID", book.getAttribute("BookID"))
				.attr("Currency", store.getAttribute("SellingCurrency")).attr("BookPriceComplete", rupiah(price(book, parts.get(0))))
				.attr("TotalPages", book.getAttribute("TotalPages")).attr("FreePages", book.getAttribute("FreePages"))
				.attr("CurrentDeposit", rupiah(user.deposit));
		for (Element part : parts) {
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			for (String name : PART) {
				attrs.put(name, part.getAttribute(name));
			}
			attrs.putAll(prices(book, part));
			attrs.put("PurchaseStatus", owns(user, book, part) ? "1" : "0");
			a.empty("Part", attrs);
		}
	}

	/** Buys one part with the deposit; "Complete" owns every part. The book goes into the collection. */
	private void buy(Map<String, String> r, Answer a) {
		Account user = user(r, a);
		Element book = book(r, a);
		if (user == null || book == null) {
			return;
		}
		Element part = null;
		for (Element each : parts(book)) {
			if (each.getAttribute("PartID").equalsIgnoreCase(r.get("PartID"))) {
				part = each;
			}
		}
		String title = book.getAttribute("BookTitle");
		if (part == null) {
			a.fail(title + " has no part " + r.get("PartID"));
			return;
		}
		String partId = part.getAttribute("PartID");
		String what = partId.equals("Complete") ? title : title + ", " + part.getAttribute("PartType") + " " + partId;
		long price = price(book, part);
		if (owns(user, book, part)) {
			a.fail("You already own " + what);
			return;
		}
		if (user.deposit < price) {
			a.fail("Your deposit (Rp" + rupiah(user.deposit) + ") is short of the price of " + what + " (Rp" + rupiah(price)
					+ "): please top up your deposit");
			return;
		}
		long previous = user.deposit;
		s.transaction(user, "Purchase", what, -price);
		String id = book.getAttribute("BookID");
		if (!user.parts.containsKey(id)) {
			user.parts.put(id, new TreeSet<String>());
		}
		user.parts.get(id).add(partId);
		user.collection.putIfAbsent(id, BookService.now());
		a.ok("You bought " + what).attr("PublisherID", book.getAttribute("PublisherID")).attr("BookID", id)
				.attr("PartType", part.getAttribute("PartType")).attr("PartID", partId)
				.attr("Currency", store.getAttribute("SellingCurrency")).attr("PreviousDeposit", rupiah(previous))
				.attr("BookstorePrice", rupiah(price)).attr("EndingDeposit", rupiah(user.deposit));
	}

	/** Takes a free book, or one the user bought from, into the user's collection. */
	private void pick(Map<String, String> r, Answer a) {
		Account user = user(r, a);
		Element book = book(r, a);
		if (user == null || book == null) {
			return;
		}
		String id = book.getAttribute("BookID");
		if (price(book, parts(book).get(0)) > 0 && !user.parts.containsKey(id)) {
			a.fail(book.getAttribute("BookTitle") + " is not free: buy it first");
			return;
		}
		user.collection.putIfAbsent(id, BookService.now());
		a.ok(book.getAttribute("BookTitle") + " is in your collection");
	}

	// ---- helpers

	Account user(Map<String, String> r, Answer a) {
		Account user = s.accounts.get(r.get("UserRegID"));
		if (user == null) {
			a.fail("No user " + r.get("UserRegID"));
		}
		return user;
	}

	/** The book BookID, or null after failing the answer. */
	Element book(Map<String, String> r, Answer a) {
		Element book = books.get(r.get("BookID"));
		if (book == null) {
			a.fail("No book " + r.get("BookID"));
		}
		return book;
	}

	private static List<Element> parts(Element book) {
		return BookService.children(book, "Part");
	}

	/** The part's price after the store's discount. */
	private static long price(Element book, Element part) {
		long price = Long.parseLong(part.getAttribute("Price"));
		return price - price * Long.parseLong(book.getAttribute("DiscountPercent")) / 100;
	}

	private static Map<String, String> prices(Element book, Element part) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("PublisherPrice", rupiah(Long.parseLong(part.getAttribute("Price"))));
		a.put("BookstoreDiscountPercent", book.getAttribute("DiscountPercent"));
		a.put("BookstoreDiscount", rupiah(Long.parseLong(part.getAttribute("Price")) - price(book, part)));
		a.put("BookstorePrice", rupiah(price(book, part)));
		return a;
	}

	private static List<String> ids(Element category) {
		String books = category.getAttribute("Books").trim();
		return books.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(books.split("\\s+"));
	}

	/** The books of a category and of the categories under it, each once. */
	private List<Element> booksIn(Element category) {
		Set<Element> set = new LinkedHashSet<Element>();
		for (String id : ids(category)) {
			set.add(books.get(id));
		}
		for (Element child : BookService.children(category, "Category")) {
			set.addAll(booksIn(child));
		}
		return new ArrayList<Element>(set);
	}

	private static Set<String> authors(Element book) {
		Set<String> set = new LinkedHashSet<String>();
		for (String author : book.getAttribute("AuthorList").split(";")) {
			set.add(author.trim());
		}
		return set;
	}

	/** The accounts holding the book in their collection. */
	private List<Account> holders(Element book) {
		List<Account> list = new ArrayList<Account>();
		for (Account account : s.accounts.values()) {
			if (account.collection.containsKey(book.getAttribute("BookID"))) {
				list.add(account);
			}
		}
		return list;
	}

	/** TotalRaters, Rating (the average, one decimal) and Rating1..Rating5 (raters per star count). */
	private Map<String, String> ratings(Element book) {
		int[] stars = new int[6];
		int raters = 0, sum = 0;
		for (Account account : s.accounts.values()) {
			Map<String, String> rating = account.ratings.get(book.getAttribute("BookID"));
			if (rating != null) {
				int value = Integer.parseInt(rating.get("Rating"));
				stars[value]++;
				raters++;
				sum += value;
			}
		}
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("TotalRaters", "" + raters);
		a.put("Rating", raters == 0 ? "0" : String.format(Locale.US, "%.1f", (double) sum / raters));
		for (int i = 1; i <= 5; i++) {
			a.put("Rating" + i, "" + stars[i]);
		}
		return a;
	}

	private static boolean contains(String value, String part) {
		return part == null || value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	private static int number(String value, int otherwise) {
		try {
			return Math.max(1, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** One page (CurrentPage, 1-based, of perPage items); past the end an empty list. */
	private static <T> List<T> pageOf(List<T> all, String perPage, String currentPage) {
		int per = number(perPage, 20);
		int from = (int) Math.min((long) per * (number(currentPage, 1) - 1), all.size());
		return all.subList(from, Math.min(from + per, all.size()));
	}

	/** A page of books by BookPerPage and CurrentPage, with AvailableBooks, AvailablePages and CurrentPage. */
	void page(List<Element> list, Map<String, String> r, Answer a) {
		int per = number(r.get("BookPerPage"), 20);
		books(pageOf(list, r.get("BookPerPage"), r.get("CurrentPage")), s.accounts.get(r.get("UserRegID")), a);
		a.attr("AvailableBooks", "" + list.size()).attr("AvailablePages", "" + (list.size() + per - 1) / per)
				.attr("CurrentPage", "" + number(r.get("CurrentPage"), 1));
	}

	private void books(List<Element> list, Account user, Answer a) {
		a.attr("AvailableBooks", "" + list.size());
		for (Element book : list) {
			a.empty("Book", bookAttributes(book, user));
		}
	}
}
