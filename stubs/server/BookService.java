// Stands in for the book service the app talks to (BaseApi.SERVER_URL): the frame of the stand-in.
// An HTTP server on 127.0.0.1 that decodes each POST as BaseApi encodes it, dispatches on ReqCode
// to the handlers the request groups register, and answers <Response ...> encoded the same way.
// It also serves the cover images under covers/ by GET. State lives in memory, seeded from
// catalogue.xml; it sends no mail, it prints each PIN and keeps the last one per address.
package server;

import buqu.radyalabs.buqucore.helper.security.RijndaelCrypt;
import buqu.radyalabs.buqucore.helper.security.StringCompressor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BookService {

	/** One request code's handler: reads the request's attributes, fills the answer. */
	public interface Handler {
		void handle(Map<String, String> request, Answer answer);
	}

	/** An account: its profile as the wire attributes (UserEmail, UserName, ...). */
	public static class Account {
		public final String userRegId;
		public final Map<String, String> profile = new LinkedHashMap<String, String>();
		public String password;
		public boolean active;
		public String activationPin, resetPin;
		/** AppRegIDs of the devices the account is used on, at most MAX_DEVICES. */
		public final List<String> devices = new ArrayList<String>();
		/** The deposit in rupiah, 0 at first: buying takes from it, only credit (a test's call) adds to it. */
		public long deposit;
		/** What changed the deposit, oldest first: the attributes of a Transaction element (TRTime, TRType, TRInfo, PrevAmount, Amount, EndAmount). */
		public final List<Map<String, String>> transactions = new ArrayList<Map<String, String>>();
		/** The books bought from or taken free, in the order they came: BookID -> purchase date. */
		public final Map<String, String> collection = new LinkedHashMap<String, String>();
		/** The parts bought: BookID -> PartIDs ("Complete" owns every part). */
		public final Map<String, Set<String>> parts = new HashMap<String, Set<String>>();
		/** The ratings given: BookID -> Rating, Comment, Date. */
		public final Map<String, Map<String, String>> ratings = new HashMap<String, Map<String, String>>();
		/** The top-ups opened and not paid in: the PendingTopUp attributes, MSISDN, Value (the amount) and the HTML Instructions. */
		public final List<Map<String, String>> topUps = new ArrayList<Map<String, String>>();

		Account(String userRegId) {
			this.userRegId = userRegId;
		}
	}

	public static final int MAX_DEVICES = 3;

	/** The catalogue's root element (catalogue.xml). */
	public final Element catalogue;
	/** Installs by AppRegID, each as the attributes of an AppRegID element. */
	public final Map<String, Map<String, String>> installs = new LinkedHashMap<String, Map<String, String>>();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The store's books and what users hold of them. */
	final StoreRequests store;
	private final DepositRequests deposits;

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, String> lastPins = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final File dir;
	private int nextId = 1001;
	private HttpServer http;

	/** Reads the catalogue from dir/catalogue.xml and registers the request groups. */
	public BookService(File dir) throws Exception {
		this.dir = dir;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setCoalescing(true);
		catalogue = factory.newDocumentBuilder().parse(new File(dir, "catalogue.xml")).getDocumentElement();
		new AccountRequests(this);
		new InfoRequests(this);
		store = new StoreRequests(this);
		new ReadingRequests(this);
		deposits = new DepositRequests(this);
	}

	/** Starts a service with the data under stubs/server (the working directory is the project), port 0 = a free one. */
	public static BookService start(int port) throws Exception {
		BookService service = new BookService(new File("stubs/server"));
		service.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		service.http.createContext("/service", service::service);
		service.http.createContext("/covers/", service::cover);
		service.http.start();
		return service;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The url BaseApi posts to (System property buqu.server.url). */
	public String getUrl() {
		return getBaseUrl() + "/service";
	}

	/** The url of a cover image file under covers/. */
	public String coverUrl(String file) {
		return getBaseUrl() + "/covers/" + file;
	}

	/** Runs the service until the process is stopped; the optional argument is the port (default: a free one). */
	public static void main(String[] args) throws Exception {
		System.out.println("Book service stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getUrl());
	}

	// ---- what request groups use

	public void on(String reqCode, Handler handler) {
		handlers.put(reqCode, handler);
	}

	public String newId(String prefix) {
		return prefix + (nextId++);
	}

	/** "Sends" a new 7-digit PIN to an address: prints it and keeps it for lastPin. */
	public String sendPin(String email, String purpose) {
		String pin = String.format("%07d", random.nextInt(10000000));
		lastPins.put(email.toLowerCase(), pin);
		System.out.println("[book service] " + purpose + " PIN for " + email + ": " + pin);
		return pin;
	}

	/** The last PIN sent to an address, or null. */
	public synchronized String lastPin(String email) {
		return lastPins.get(email.toLowerCase());
	}

	public Account accountByEmail(String email) {
		for (Account account : accounts.values()) {
			if (account.profile.get("UserEmail").equalsIgnoreCase(email)) {
				return account;
			}
		}
		return null;
	}

	/** An account by UserRegID or e-mail, or null. */
	public Account account(String userRegIdOrEmail) {
		Account account = accounts.get(userRegIdOrEmail);
		return account != null ? account : accountByEmail(userRegIdOrEmail);
	}

	/**
	 * Test only (billing is not rebuilt, no request raises a deposit): credits the deposit of the account with this
	 * UserRegID or e-mail, recorded as a top-up transaction.
	 */
	public synchronized void credit(String userRegIdOrEmail, long amount) {
		transaction(account(userRegIdOrEmail), "Top up", "Deposit top-up", amount);
	}

	/** Test only (billing is not rebuilt, no request pays a top-up in): pays in the open top-up with this PaymentCode. */
	public synchronized void payIn(String paymentCode) {
		deposits.payIn(paymentCode);
	}

	/** Adds amount (negative: takes) to the account's deposit and records it in its transactions. */
	public void transaction(Account account, String type, String info, long amount) {
		Map<String, String> transaction = new LinkedHashMap<String, String>();
		transaction.put("TRTime", now());
		transaction.put("TRType", type);
		transaction.put("TRInfo", info);
		transaction.put("PrevAmount", "" + account.deposit);
		transaction.put("Amount", "" + amount);
		account.deposit += amount;
		transaction.put("EndAmount", "" + account.deposit);
		account.transactions.add(transaction);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				list.add((Element) node);
			}
		}
		return list;
	}

	public static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	public static Map<String, String> attributes(Element element) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		return map;
	}

	// ---- HTTP

	/** Decodes the request, dispatches it, encodes the answer. */
	public synchronized String answer(String requestXml) throws Exception {
		Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(requestXml))).getDocumentElement();
		Map<String, String> attrs = attributes(request);
		String reqCode = attrs.get("ReqCode");
		Answer answer = new Answer();
		Handler handler = handlers.get(reqCode);
		if (handler == null) {
			answer.fail("Unknown request code " + reqCode);
		} else {
			handler.handle(attrs, answer);
		}
		return answer.toXml(reqCode, now());
	}

	private void service(HttpExchange exchange) throws IOException {
		try {
			if (!exchange.getRequestMethod().equals("POST")) {
				send(exchange, 405, new byte[0]);
				return;
			}
			String request = StringCompressor.decompress(new RijndaelCrypt().decrypt(readAll(exchange.getRequestBody())));
			String response = answer(request);
			send(exchange, 200, new RijndaelCrypt().encrypt(StringCompressor.compress(response.getBytes("UTF-16LE"))));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 400, new byte[0]);
		}
	}

	private void cover(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/covers/".length());
		File file = new File(dir, "covers/" + name);
		if (!name.matches("[A-Za-z0-9_-]+\\.png") || !file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
