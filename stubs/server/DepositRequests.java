// Stands in for the book service's deposit and collection requests (the app's Deposit and My books
// screens): the deposit, its top-up channels and open top-ups; opening a top-up, which stays unpaid
// until a test pays it in (billing is not rebuilt); the last ten transactions; the books of the
// user's collection, paged, and one book's attributes. The channels are the TopUp element of
// catalogue.xml; deposits, transactions and collections are those the store requests keep.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import server.BookService.Account;

class DepositRequests {

	/** The PendingTopUp attributes the answers carry. */
	private static final String[] PENDING = { "PendingTopUpIndex", "PaymentGate", "Channel", "ValidUntil", "Amount", "PaymentCode",
			"FormatFile" };

	private final BookService s;
	private final Element topUp;

	DepositRequests(BookService service) {
		s = service;
		topUp = BookService.child(s.catalogue, "TopUp");
		s.on("reqDepositInfo", this::info);
		s.on("reqDepositTopUpCode", this::topUpCode);
		s.on("req10LatestTransaction", this::latest);
		s.on("reqBookReadingAsset", this::asset);
		s.on("reqBookReadingBookDetailInfo", this::detail);
	}

	/** Test only: pays in the open top-up with this PaymentCode, crediting its amount to the deposit. */
	void payIn(String paymentCode) {
		for (Account account : s.accounts.values()) {
			for (Map<String, String> open : account.topUps) {
				if (open.get("PaymentCode").equals(paymentCode)) {
					account.topUps.remove(open);
					s.transaction(account, "Top up", "Top-up by " + open.get("Channel"), Long.parseLong(open.get("Value")));
					return;
				}
			}
		}
		throw new IllegalArgumentException("No open top-up " + paymentCode);
	}

	private void info(Map<String, String> r, Answer a) {
		Account user = s.store.user(r, a);
		if (user == null) {
			return;
		}
		a.attr("BookstoreName", s.catalogue.getAttribute("BookstoreName")).attr("UserName", user.profile.get("UserName"))
				.attr("UserEmail", user.profile.get("UserEmail")).attr("UserPhone", user.profile.get("Phone"))
				.attr("Currency", BookService.child(s.catalogue, "Store").getAttribute("SellingCurrency"))
				.attr("RecentDeposit", StoreRequests.rupiah(user.deposit));
		a.open("TopUpMethodList");
		for (Element method : BookService.children(topUp, "TopUpMethod")) {
			a.empty("TopUpMethod", BookService.attributes(method));
		}
		a.close("TopUpMethodList").open("PendingTopUpList");
		for (Map<String, String> open : user.topUps) {
			List<String> nameValues = new ArrayList<String>();
			for (String name : PENDING) {
				nameValues.addAll(Arrays.asList(name, open.get(name)));
			}
			a.cdata("PendingTopUp", open.get("Instructions"), nameValues.toArray(new String[0]));
		}
		a.close("PendingTopUpList");
	}

	/** Opens a top-up of one of the channel's amounts (MOBILE: paid from the phone MSISDN), with its payment code and instructions. */
	private void topUpCode(Map<String, String> r, Answer a) {
		Account user = s.store.user(r, a);
		if (user == null) {
			return;
		}
		Element method = null;
		for (Element each : BookService.children(topUp, "TopUpMethod")) {
			if (each.getAttribute("ImplementationID").equals(r.get("ImplementationID"))) {
				method = each;
			}
		}
		int index = method == null ? -1 : Arrays.asList(method.getAttribute("AmountList").split(";")).indexOf(r.get("Amount"));
		if (index < 0) {
			a.fail("No top-up of " + r.get("Amount") + " by " + r.get("Channel"));
			return;
		}
		String msisdn = r.get("MSISDN") == null ? "" : r.get("MSISDN").trim();
		if (method.getAttribute("MethodType").equals("MOBILE") && msisdn.isEmpty()) {
			a.fail("A top-up by " + method.getAttribute("Channel") + " needs a phone number");
			return;
		}
		long amount = Long.parseLong(r.get("Amount"));
		long total = amount + Long.parseLong(method.getAttribute("TransferCharge").split(";")[index]);
		String until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
				new Date(System.currentTimeMillis() + Long.parseLong(topUp.getAttribute("ValidHours")) * 3600000L));
		Map<String, String> open = new LinkedHashMap<String, String>();
		open.put("PendingTopUpIndex", "" + (user.topUps.size() + 1));
		open.put("PaymentGate", method.getAttribute("PaymentGate"));
		open.put("Channel", method.getAttribute("Channel"));
		open.put("ValidUntil", until);
		open.put("Amount", StoreRequests.rupiah(amount));
		open.put("PaymentCode", s.newId("88"));
		open.put("FormatFile", method.getAttribute("FormatFile"));
		open.put("MSISDN", msisdn);
		open.put("Value", "" + amount);
		open.put("Instructions", method.getTextContent().trim().replace("{PaymentCode}", open.get("PaymentCode"))
				.replace("{Total}", "Rp " + StoreRequests.rupiah(total)).replace("{ValidUntil}", until).replace("{MSISDN}", msisdn));
		user.topUps.add(open);
		a.attr("PaymentGate", open.get("PaymentGate")).attr("Channel", open.get("Channel"))
				.attr("Currency", r.get("Currency")).attr("Amount", r.get("Amount")).attr("PaymentCode", open.get("PaymentCode"))
				.attr("ValidUntil", until).cdata(open.get("Instructions"));
	}

	/** The last ten transactions, newest first; top-ups only unless IncludePurchase is "1". */
	private void latest(Map<String, String> r, Answer a) {
		Account user = s.store.user(r, a);
		if (user == null) {
			return;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> transaction : user.transactions) {
			if ("1".equals(r.get("IncludePurchase")) || transaction.get("TRType").equals("Top up")) {
				list.add(transaction);
			}
		}
		Collections.reverse(list);
		for (Map<String, String> transaction : list.subList(0, Math.min(10, list.size()))) {
			a.empty("Transaction", transaction);
		}
	}

	/** The user's collection (bought from or taken), in the order the books came, paged. */
	private void asset(Map<String, String> r, Answer a) {
		Account user = s.store.user(r, a);
		if (user == null) {
			return;
		}
		List<Element> list = new ArrayList<Element>();
		for (String id : user.collection.keySet()) {
			list.add(s.store.book(id));
		}
		s.store.page(list, r, a);
	}

	/** The book's attributes as this user sees it, on the Response element. */
	private void detail(Map<String, String> r, Answer a) {
		Element book = s.store.book(r, a);
		if (book != null) {
			a.attrs(s.store.bookAttributes(book, s.accounts.get(r.get("UserRegID"))));
		}
	}
}
