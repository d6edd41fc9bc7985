/*
 * Replacement of the SwiftCloud service, which can't be had: a small HTTP server that answers the
 * app's form posts (p_module, p_usr_id, p_msg) from the seed data file and its own in-memory state.
 * Run alone: java -cp <gson jar> stubs/server/java/swiftcloud/stub/StubServer.java
 * Settings (system properties): stub.port (default 8765), stub.seed (default stubs/server/seed.json).
 */
package swiftcloud.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * HTTP, module dispatch and the service's state. Each answer is computed from the request and the
 * state: status "Ok", or "Fail" with title, message and button texts where the input is refused.
 */
public class StubServer {

	/**
	 * Imitates a form-post service in one process: start binds to loopback, reset loads the seed
	 * JSON into mutable state, and each POST to /swiftcloud is form-decoded, its p_msg parsed as
	 * JSON and passed to answer, which picks a handler by p_module and writes that handler's
	 * JsonObject back as the body. Handlers share the seed objects, which they change in place
	 * (messages, baskets), plus the per-user choice and discount maps, the taken company and email
	 * sets and the running number counters. Because handle and reset are both synchronized on the
	 * server, requests and resets never interleave. Checkout replies come from bean, which layers
	 * seed defaults, supplier fields, user data and stored choices, then works out the totals.
	 */
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH);
	/**
	 * Message dates and times in the seed must use these two patterns: sorting parses them and
	 * throws on any other form, and new replies are written with them.
	 */
	static final DateTimeFormatter MSG_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter MSG_TIME = DateTimeFormatter.ofPattern("HH:mm");
	/**
	 * Applied to the net total in bean, e.g. a net of 110.00 gives VAT of 22.00.
	 */
	static final BigDecimal VAT_RATE = new BigDecimal("0.20");
	/** Bean fields that UpdateSupplierBasket keeps per user and supplier when sent non-empty. */
	static final String[] BASKET_FIELDS = {"addressLine1", "addressLine2", "addressLine3", "addressLine4", "postCode",
			"instructions", "customerOrderRef", "deliveryOptionCode", "deliveryDate", "contactName", "contactNumber",
			"contactEmail", "companyReference", "offloadRequired", "liftingChainRequired", "supplierCollection",
			"collectionDate", "country", "county", "notes", "poNumber", "previousDelivery", "vendorPartnerId"};

	private final HttpServer http;
	/**
	 * Replaced as a whole by reset; handlers change its users' messages and baskets in place, and
	 * those changes last until the next reset.
	 */
	private Seed seed;
	/** Per user, per supplier reference: the choices made at checkout (bean field -> value). */
	private Map<String, Map<String, JsonObject>> choices;
	/** Per user: the discount code applied. */
	private Map<String, String> discounts;
	private Set<String> companies, emails;
	/**
	 * Each counter is incremented before it is used, so after reset the first order is SC100001,
	 * the first PDQ is PDQ700001, the first quote is Q5001 and the first payment is 1.
	 */
	private int orderNumber, pdqNumber, quoteNumber, paymentNumber;

	private StubServer(HttpServer http) {
		this.http = http;
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port) with the state read from the seed file. */
	public static StubServer start(int port) {
		try {
			// Port 0 lets the system choose a free port, which port() then reports; a backlog of 0
			// asks HttpServer for its system default.
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			StubServer server = new StubServer(http);
			// Loads the state before the context is registered and the server started, so even the
			// first request finds seed data.
			server.reset();
			http.createContext("/swiftcloud", server::handle);
			http.start();
			return server;
		} catch (IOException e) {
			// A port already in use, for example, surfaces here as an unchecked exception rather
			// than an IOException.
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public int port() {
		// Gives the port actually bound, which is the only way to learn it when start was given 0.
		return http.getAddress().getPort();
	}

	public void stop() {
		// A delay of 0 stops at once, without waiting for exchanges still running.
		http.stop(0);
	}

	/** Reads the seed file again, dropping every change made since. */
	public synchronized void reset() {
		try {
			// A relative seed path resolves against the working directory, so the default only
			// works when run from the project root.
			String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
			seed = new Gson().fromJson(text, Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("seed file not readable", e);
		}
		choices = new HashMap<>();
		discounts = new HashMap<>();
		// The case-insensitive order makes "Acme Ltd" and "ACME LTD" the same entry, so
		// registration and validation checks ignore case.
		companies = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		emails = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		companies.addAll(seed.companies);
		emails.addAll(seed.emails);
		// Each seeded user's company and email count as taken, as well as those in the seed's own
		// lists.
		for (Seed.User u : seed.users) {
			companies.add(u.company);
			emails.add(u.email);
		}
		orderNumber = 100000;
		pdqNumber = 700000;
		quoteNumber = 5000;
		paymentNumber = 0;
	}

	public static void main(String[] args) {
		// Integer.getInteger falls back to 8765 when the property is absent or not a number.
		StubServer server = start(Integer.getInteger("stub.port", 8765));
		System.out.println("SwiftCloud stub server on http://127.0.0.1:" + server.port() + "/swiftcloud");
	}

	/**
	 * Being synchronized, no two requests ever run at once, so the shared maps, sets and counters
	 * need no other locking.
	 */
	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			// A pair with no '=' or with an empty name is skipped, and a repeated name keeps its
			// last value; URLDecoder also turns '+' into a space.
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String msg = form.getOrDefault("p_msg", "");
		// A missing or blank p_msg becomes an empty object, so every str lookup in a handler gives
		// "".
		JsonObject request = msg.isBlank() ? new JsonObject() : JsonParser.parseString(msg).getAsJsonObject();
		// When p_usr_id is absent, the null id matches no user, so any module that needs a user
		// gets "Not signed in".
		JsonObject reply = answer(form.getOrDefault("p_module", ""), form.get("p_usr_id"), request);
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The HTTP status is 200 even for refusals; success or failure is carried only by the JSON
		// status field. The length is the UTF-8 byte count, which can differ from the character
		// count.
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	JsonObject answer(String module, String userId, JsonObject req) {
		// Only these four sign-up modules run without a user. Every other module, including an
		// unknown one, is checked for a user first, so an unknown module from an unknown user gets
		// "Not signed in" rather than "Unknown request".
		switch (module) {
		case "PasswordReminder": return with(ok(), "questions", new Gson().toJsonTree(seed.questions));
		case "JoinNow": return joinNow(req);
		case "ValidateCompanyName": return validateCompanyName(str(req, "companyName"));
		case "ValidateEmailReg": return emails.contains(str(req, "email").trim())
				? fail("Email already registered", "An account already uses " + str(req, "email").trim() + ". Sign in or use another email.")
				: ok();
		}
		Seed.User user = seed.users.stream().filter(u -> u.id.equals(userId)).findFirst().orElse(null);
		if (user == null)
			return fail("Not signed in", "No account is known for this user. Please sign in again.");
		switch (module) {
		case "NotifyList": return with(ok(), "messages", messagesNewestFirst(user));
		case "NotifyUpdate": return notifyUpdate(user, str(req, "id"));
		case "NotifyUpdateAll":
			user.messages.forEach(m -> m.read = "Y");
			return with(ok(), "message", "All messages marked as read");
		case "NotifyResponse": return notifyResponse(user, str(req, "text"));
		case "ProductSearch": return productSearch(req);
		// Counts matches without applying filters, e.g. with listLimit 50, 51 matches give "Y" and
		// exactly 50 give "N".
		case "CountFilters": return with(ok(), "flag", matches(req, false).size() > seed.listLimit ? "Y" : "N");
		case "DisplayFilters": return displayFilters(req);
		case "Summaryoffers": return summaryOffers();
		case "DetailOffers": return detailOffers(str(req, "groupId"));
		// Sums quantities, not lines: lines of 3 and 2 give "5".
		case "BasketCount": return with(ok(), "count", String.valueOf(user.basket.stream().mapToInt(l -> l.quantity).sum()));
		case "CheckoutSummary": return checkoutSummary(user);
		case "DeliveryDates": return deliveryDates(user, str(req, "supplierReference"));
		case "ListDeliveryAddresses": return with(ok(), "addresses", new Gson().toJsonTree(user.addresses));
		case "UpdateSupplierBasket": return updateSupplierBasket(user, req);
		case "ApplyDiscountCode": return applyDiscountCode(user, str(req, "code").trim());
		case "SetCheckoutDefaultDelivery": return setDefaultDelivery(user, req);
		case "UpdateSupplierCollection": return updateSupplierCollection(user, req);
		case "ListLocationAddress": return listLocations();
		case "ListCollectionDates": return listCollectionDates(str(req, "addressId"));
		case "getPdqno": return with(ok(), "pdqNumber", "PDQ" + (++pdqNumber));
		case "CreateQuote": return createQuote(user);
		case "InsertIntoCloudOrder": return insertOrder(user, str(req, "supplierReference"));
		case "SubmitPOAuth": return submitPOAuth(str(req, "poNumber").trim(), str(req, "notes"));
		case "CheckPaymentDetails1": return user.basket.isEmpty() ? fail("Nothing to pay", "Your basket is empty.") : ok();
		case "PaymentCardAddress": return paymentCardAddress(user);
		case "StripePayment": return stripePayment(user);
		case "GetAdyenPayMethods": return adyenPayMethods();
		default: return fail("Unknown request", "The service does not know the module " + module + ".");
		}
	}

	// --- Sign-up

	private JsonObject joinNow(JsonObject req) {
		// Company and email are trimmed, while the names only have to be non-blank. Nothing is
		// added unless every check passes, so a refused join leaves both taken sets unchanged.
		String company = str(req, "companyName").trim(), email = str(req, "email").trim();
		if (company.isEmpty() || str(req, "firstName").isBlank() || str(req, "lastName").isBlank() || email.isEmpty())
			return fail("Details missing", "Please enter your company, first name, last name and email.");
		if (companies.contains(company))
			return fail("Company already registered", company + " already has an account. Ask your account administrator to add you.");
		if (emails.contains(email))
			return fail("Email already registered", "An account already uses " + email + ". Sign in or use another email.");
		companies.add(company);
		emails.add(email);
		return with(ok(), "message", "Thank you " + str(req, "firstName").trim() + ", " + company + " is registered.");
	}

	private JsonObject validateCompanyName(String name) {
		name = name.trim();
		if (name.isEmpty())
			return fail("Company name", "Please enter the name of your business.");
		if (!companies.contains(name))
			return ok();
		// Unlike joinNow, a taken name is not a failure here: the reply is Ok with action
		// CheckWithUser and two button texts, leaving the choice to the user.
		JsonObject reply = with(ok(), "action", "CheckWithUser");
		reply.addProperty("title", "Company already registered");
		reply.addProperty("message", name + " already has an account. Is this a different business?");
		reply.addProperty("positiveButtonText", "Change name");
		reply.addProperty("negativeButtonText", "Continue");
		return reply;
	}

	// --- Messages

	private JsonElement messagesNewestFirst(Seed.User user) {
		// Sorts a copy, so the stored order of the user's messages never changes.
		List<Seed.Message> list = new ArrayList<>(user.messages);
		// Orders by date and time, then by numeric id, and reverses the whole order: newest first,
		// and within the same minute the higher id first.
		list.sort(Comparator.comparing((Seed.Message m) -> LocalDateTime.of(LocalDate.parse(m.date, MSG_DATE),
				java.time.LocalTime.parse(m.time, MSG_TIME))).thenComparing(m -> Integer.parseInt(m.id)).reversed());
		return new Gson().toJsonTree(list);
	}

	private JsonObject notifyUpdate(Seed.User user, String id) {
		Seed.Message message = user.messages.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null);
		if (message == null)
			return fail("Message not found", "There is no message " + id + ".");
		message.read = "Y";
		// Replies with the number still unread after marking, e.g. 3 unread before gives "2".
		// Marking a message that is already read still succeeds.
		return with(ok(), "count", String.valueOf(user.messages.stream().filter(m -> "N".equals(m.read)).count()));
	}

	private JsonObject notifyResponse(Seed.User user, String text) {
		if (text.isBlank())
			return fail("Empty message", "Please type a message to send.");
		Seed.Message reply = new Seed.Message();
		// The new id is one more than the highest numeric id, or 1 when the user has no messages;
		// every id must parse as an int.
		reply.id = String.valueOf(user.messages.stream().mapToInt(m -> Integer.parseInt(m.id)).max().orElse(0) + 1);
		LocalDateTime now = LocalDateTime.now();
		reply.date = now.format(MSG_DATE);
		reply.time = now.format(MSG_TIME);
		reply.text = text.trim();
		// Stored as read, so the user's own reply never adds to the unread count.
		reply.read = "Y";
		user.messages.add(reply);
		return with(ok(), "message", "Message sent");
	}

	// --- Search and offers

	/**
	 * Products matching the text (every word, or the exact sku in scan mode), and the active filters when asked, in catalogue
	 * (seed) order: the app sorts the rows by supplier itself.
	 */
	private List<Seed.Product> matches(JsonObject req, boolean useFilters) {
		String text = str(req, "searchText").trim().toLowerCase(Locale.ROOT);
		boolean scan = req.has("scanMode") && req.get("scanMode").getAsBoolean();
		List<Seed.Product> found = new ArrayList<>();
		for (Seed.Product p : seed.products) {
			// The text searched is the supplier name, description, sku and attribute values,
			// lowercased. It throws if the product's supplier reference is not in the seed.
			String words = (supplier(p.supplier).name + " " + p.description + " " + p.sku + " " + p.attributes.values()).toLowerCase(Locale.ROOT);
			// In scan mode the whole text must equal the sku, ignoring case. Otherwise each
			// whitespace-separated word must appear as a substring somewhere, so "steel bar"
			// matches a description containing "rebar". Empty text matches nothing.
			boolean hit = scan ? p.sku.equalsIgnoreCase(text) : !text.isEmpty() && List.of(text.split("\\s+")).stream().allMatch(words::contains);
			if (hit && (!useFilters || passesFilters(p, req)))
				found.add(p);
		}
		return found;
	}

	private boolean passesFilters(Seed.Product p, JsonObject req) {
		// Without a filters array every product passes.
		if (!req.has("filters") || !req.get("filters").isJsonArray())
			return true;
		for (JsonElement f : req.getAsJsonArray("filters")) {
			JsonElement sel = f.getAsJsonObject().get("selected");
			if (sel == null || !sel.isJsonArray() || sel.getAsJsonArray().size() == 0)
				continue;
			List<String> values = new ArrayList<>();
			sel.getAsJsonArray().forEach(v -> values.add(v.getAsString()));
			// Filters combine as AND. A filter rejects the product unless its selection includes
			// allFiltersValue or the product's value for that attribute; a product lacking the
			// attribute gets null from the map and is rejected.
			if (!values.contains(seed.allFiltersValue) && !values.contains(p.attributes.get(str(f.getAsJsonObject(), "name"))))
				return false;
		}
		return true;
	}

	private JsonObject productSearch(JsonObject req) {
		String text = str(req, "searchText").trim();
		// Missing page or pageSize values are "" and make parseInt throw. Pages start at 1: page 2
		// with size 10 gives rows 11 to 20.
		int page = Integer.parseInt(str(req, "page")), size = Integer.parseInt(str(req, "pageSize"));
		List<Seed.Product> found = matches(req, true);
		int from = (page - 1) * size;
		JsonObject reply = with(ok(), "searchKey", str(req, "searchText"));
		reply.addProperty("title", "Product search");
		reply.addProperty("buttonLabel", "OK");
		// The query text explains why no rows are returned and is "" when some are. A page past
		// the end reports the total, e.g. page 3 of 25 results at size 10 starts at 20, is still
		// in range, and returns rows 21 to 25.
		if (text.isEmpty())
			reply.addProperty("query", "Please enter a product name or code to search for.");
		else if (found.isEmpty())
			reply.addProperty("query", "No products found for \"" + text + "\".");
		else if (from >= found.size())
			reply.addProperty("query", "End of search results for \"" + text + "\" (" + found.size() + " products).");
		else
			reply.addProperty("query", "");
		JsonArray products = new JsonArray();
		// The max guards page 0 or below: page 0 with size 10 gives a from of -10, which is
		// treated as 0 and returns the first page.
		found.stream().skip(Math.max(from, 0)).limit(size).forEach(p -> products.add(product(p, p.price)));
		reply.add("products", products);
		return reply;
	}

	private JsonObject displayFilters(JsonObject req) {
		// Attribute names keep the order they are first met over the matches, while each name's
		// values are deduplicated and sorted. The current filter selection is not applied, so the
		// options stay the same while the user narrows down.
		Map<String, Set<String>> options = new LinkedHashMap<>();
		for (Seed.Product p : matches(req, false))
			p.attributes.forEach((name, value) -> options.computeIfAbsent(name, n -> new TreeSet<>()).add(value));
		JsonArray filters = new JsonArray();
		options.forEach((name, values) -> {
			JsonObject f = new JsonObject();
			f.addProperty("name", name);
			List<String> list = new ArrayList<>();
			list.add(seed.allFiltersValue);
			list.addAll(values);
			f.add("options", new Gson().toJsonTree(list));
			filters.add(f);
		});
		return with(ok(), "filters", filters);
	}

	private JsonObject summaryOffers() {
		JsonArray groups = new JsonArray();
		for (Seed.OfferGroup g : seed.offerGroups) {
			JsonObject group = new JsonObject();
			group.addProperty("id", g.id);
			group.addProperty("name", g.name);
			groups.add(group);
		}
		return with(ok(), "groups", groups);
	}

	private JsonObject detailOffers(String groupId) {
		Seed.OfferGroup group = seed.offerGroups.stream().filter(g -> g.id.equals(groupId)).findFirst().orElse(null);
		if (group == null)
			return fail("Offer not found", "This offer has ended.");
		JsonArray offers = new JsonArray();
		// valueOf(percentOff, 2) is percentOff / 100, so 15 gives a keep factor of 0.85 and a
		// 20.00 product is offered at £17.00.
		BigDecimal keep = BigDecimal.ONE.subtract(BigDecimal.valueOf(group.percentOff, 2));
		for (String sku : group.skus) {
			// Throws when an offer names a sku that is not in the catalogue.
			Seed.Product p = product(sku);
			offers.add(product(p, p.price.multiply(keep)));
		}
		return with(ok(), "offers", offers);
	}

	private JsonObject product(Seed.Product p, BigDecimal price) {
		JsonObject o = new JsonObject();
		// The row's "name" is the supplier's name; the product text goes in "description".
		o.addProperty("name", supplier(p.supplier).name);
		o.addProperty("description", p.description);
		o.addProperty("sku", p.sku);
		o.addProperty("price", money(price));
		return o;
	}

	// --- Checkout

	/** The suppliers the user's basket holds lines of, in seed order. */
	private List<Seed.Supplier> basketSuppliers(Seed.User user) {
		// Each supplier appears once in seed order, however many basket lines it has.
		return seed.suppliers.stream().filter(s -> user.basket.stream().anyMatch(l -> product(l.sku).supplier.equals(s.reference)))
				.collect(Collectors.toList());
	}

	private JsonObject choicesOf(Seed.User user, String supplierReference) {
		// Creates and stores an empty entry on first use. Callers change the returned object in
		// place, and their changes persist until an order for that supplier is placed or the
		// server is reset.
		return choices.computeIfAbsent(user.id, u -> new HashMap<>()).computeIfAbsent(supplierReference, s -> new JsonObject());
	}

	private JsonObject checkoutSummary(Seed.User user) {
		List<Seed.Supplier> suppliers = basketSuppliers(user);
		if (suppliers.isEmpty()) {
			JsonObject reply = fail("Checkout", "Your basket is empty.");
			// This refusal alone also carries buttonText.
			reply.addProperty("buttonText", "OK");
			return reply;
		}
		JsonArray beans = new JsonArray();
		suppliers.forEach(s -> beans.add(bean(user, s)));
		JsonObject reply = with(ok(), "title", "Checkout");
		reply.addProperty("message", "");
		reply.addProperty("buttonText", "OK");
		reply.add("checkoutBeans", beans);
		return reply;
	}

	/** One supplier's CheckoutBean: seed texts, the user's contact and address, the choices made, and the totals. */
	private JsonObject bean(Seed.User user, Seed.Supplier s) {
		// The deep copy keeps the changes below out of the shared seed defaults. Layers apply in
		// order: defaults, then the supplier's own bean fields, then fixed user and supplier
		// fields, then the user's stored choices, which override everything before them.
		JsonObject b = seed.checkoutDefaults.deepCopy();
		s.bean.entrySet().forEach(e -> b.add(e.getKey(), e.getValue()));
		// Always uses the user's first address; a user with no addresses makes this throw.
		Seed.Address a = user.addresses.get(0);
		b.addProperty("supplierReference", s.reference);
		b.addProperty("cloudUserIdForSupplier", s.cloudUserId);
		b.addProperty("productName", s.name);
		b.addProperty("supplierAddressLine3", s.town);
		b.addProperty("contactName", user.firstName + " " + user.lastName);
		b.addProperty("contactNumber", user.phone);
		b.addProperty("contactEmail", user.email);
		b.addProperty("companyReference", user.companyReference);
		b.addProperty("poAuthRequired", user.poAuthRequired);
		b.addProperty("addressLine1", a.addressLine1);
		b.addProperty("addressLine2", a.addressLine2);
		b.addProperty("addressLine3", a.addressLine3);
		b.addProperty("addressLine4", a.addressLine4);
		b.addProperty("postCode", a.postCode);
		b.addProperty("instructions", a.instructions);
		// A supplier with options starts as type "O" with its first option chosen and no date. One
		// without options starts as "D" on its earliest delivery date, which throws when its range
		// holds no dates.
		boolean options = s.options != null && !s.options.isEmpty();
		b.addProperty("deliveryType", options ? "O" : "D");
		b.addProperty("deliveryDate", options ? "" : deliveryDates(s).get(0).format(DAY));
		b.addProperty("deliveryOptionCode", options ? s.options.get(0).code : "");
		b.addProperty("collectionDate", "Select Date");
		b.addProperty("deliveryMinDays", String.valueOf(s.minDays));
		b.addProperty("deliveryMaxDays", String.valueOf(s.maxDays));
		JsonObject chosen = choicesOf(user, s.reference);
		chosen.entrySet().forEach(e -> b.add(e.getKey(), e.getValue()));
		// Built after the choices are applied, so a chosen address shows in the joined line; empty
		// lines are dropped.
		b.addProperty("address", List.of(str(b, "addressLine1"), str(b, "addressLine2"), str(b, "addressLine3"), str(b, "addressLine4"), str(b, "postCode"))
				.stream().filter(x -> !x.isEmpty()).collect(Collectors.joining(", ")));

		BigDecimal items = BigDecimal.ZERO;
		int count = 0;
		// Only the basket lines from this supplier count toward its items and count.
		for (Seed.Line l : user.basket) {
			Seed.Product p = product(l.sku);
			if (p.supplier.equals(s.reference)) {
				items = items.add(p.price.multiply(BigDecimal.valueOf(l.quantity)));
				count += l.quantity;
			}
		}
		String code = discounts.get(user.id);
		// The discount code applies to each supplier's items separately, rounded to pennies, e.g.
		// 10% of 45.50 gives 4.55.
		BigDecimal discount = code == null ? BigDecimal.ZERO : pennies(items.multiply(BigDecimal.valueOf(seed.discountCodes.get(code), 2)));
		// Collection drops every delivery charge, including offload and lifting chain.
		boolean collect = chosen.has("supplierCollection");
		BigDecimal delivery = BigDecimal.ZERO;
		if (!collect) {
			delivery = options ? option(s, str(b, "deliveryOptionCode")).charge : s.deliveryCharge;
			if ("Y".equalsIgnoreCase(str(b, "offloadRequired")) && s.offloadCharge != null)
				delivery = delivery.add(s.offloadCharge);
			if ("Y".equalsIgnoreCase(str(b, "liftingChainRequired")) && s.liftingChainCharge != null)
				delivery = delivery.add(s.liftingChainCharge);
		}
		// Worked example: items 100.00, a 10% code taking 10.00, delivery 15.00 and offload 5.00
		// give a net of 110.00, VAT of 22.00 and a total of 132.00; itemsValue shows 90.00, the
		// amount after the discount.
		BigDecimal net = items.subtract(discount).add(delivery);
		BigDecimal vat = pennies(net.multiply(VAT_RATE));
		b.addProperty("itemsValue", money(items.subtract(discount)));
		b.addProperty("deliveryValue", money(delivery));
		b.addProperty("vatValue", money(vat));
		b.addProperty("supplierTotal", money(net.add(vat)));
		// Reads, e.g., "Order summary: 1 item" or "Order summary: 3 items, code SAVE saves £4.55".
		b.addProperty("orderSummary", "Order summary: " + count + (count == 1 ? " item" : " items") + (code == null ? "" : ", code " + code + " saves " + money(discount)));
		b.addProperty("deliveryMessage", collect ? s.collectionMessage : "");
		return b;
	}

	private JsonObject deliveryDates(Seed.User user, String supplierReference) {
		Seed.Supplier s = basketSuppliers(user).stream().filter(x -> x.reference.equals(supplierReference)).findFirst().orElse(null);
		if (s == null)
			return fail("Delivery dates", "There is nothing in your basket from this supplier.");
		// Only suppliers with lines in the user's basket are answered.
		JsonObject reply = with(ok(), "deliveryStep", s.deliveryStep);
		reply.addProperty("allDatesAvailable", s.allDatesAvailable);
		List<String> dates = deliveryDates(s).stream().map(d -> d.format(DAY)).collect(Collectors.toList());
		// When every day is deliverable only the first and last dates are sent as a range;
		// otherwise each weekday is listed. An empty range makes get(0) throw.
		if ("Y".equals(s.allDatesAvailable))
			reply.add("dateRange", new Gson().toJsonTree(List.of(dates.get(0), dates.get(dates.size() - 1))));
		else
			reply.add("availableDates", new Gson().toJsonTree(dates));
		return reply;
	}

	/** Days from today + minDays to today + maxDays; weekdays only unless the supplier delivers every day. */
	private List<LocalDate> deliveryDates(Seed.Supplier s) {
		List<LocalDate> dates = new ArrayList<>();
		LocalDate today = LocalDate.now();
		// Both ends are inclusive and counted from today. For example, on a Friday with minDays 1
		// and maxDays 3 on weekdays only, Saturday and Sunday are skipped and Monday alone
		// remains.
		for (int i = s.minDays; i <= s.maxDays; i++) {
			LocalDate d = today.plusDays(i);
			if ("Y".equals(s.allDatesAvailable) || d.getDayOfWeek().getValue() <= 5)
				dates.add(d);
		}
		return dates;
	}

	private JsonObject updateSupplierBasket(Seed.User user, JsonObject req) {
		String ref = str(req, "supplierReference");
		Seed.Supplier s = basketSuppliers(user).stream().filter(x -> x.reference.equals(ref)).findFirst().orElse(null);
		if (s == null)
			return fail("Basket not updated", "There is nothing in your basket from this supplier.");
		String date = str(req, "deliveryDate");
		// The date must be one of the supplier's current dates in DAY form, compared ignoring
		// case; an empty date skips the check.
		if (!date.isEmpty() && deliveryDates(s).stream().noneMatch(d -> d.format(DAY).equalsIgnoreCase(date)))
			return fail("Date not available", s.name + " does not deliver on " + date + ". Please choose another date.");
		String optionCode = str(req, "deliveryOptionCode");
		// Every check runs before anything is stored, so a refused update leaves the stored
		// choices as they were.
		if (!optionCode.isEmpty() && option(s, optionCode) == null)
			return fail("Option not available", s.name + " has no delivery option " + optionCode + ".");
		JsonObject chosen = choicesOf(user, ref);
		// Only non-empty fields are stored, so this module can never clear a field back to empty.
		for (String field : BASKET_FIELDS)
			if (!str(req, field).isEmpty())
				chosen.addProperty(field, str(req, field));
		// Replies with the recomputed bean, so the app gets the new totals at once.
		return with(bean(user, s), "status", "Ok");
	}

	private JsonObject applyDiscountCode(Seed.User user, String code) {
		// Matches ignoring case but stores the seed's own spelling. A user holds one code, which
		// replaces any earlier one and applies to every supplier.
		String known = seed.discountCodes.keySet().stream().filter(c -> c.equalsIgnoreCase(code)).findFirst().orElse(null);
		if (known == null)
			return fail("Promo code", "The code " + code + " is not valid.");
		discounts.put(user.id, known);
		return with(ok(), "message", "Code " + known + " applied: " + seed.discountCodes.get(known) + "% off your items.");
	}

	private JsonObject setDefaultDelivery(Seed.User user, JsonObject req) {
		for (Seed.Supplier s : basketSuppliers(user)) {
			JsonObject chosen = choicesOf(user, s.reference);
			// Puts every supplier in the basket back to delivery. The two flags change only when
			// sent non-empty.
			chosen.remove("supplierCollection");
			for (String flag : new String[] {"offloadRequired", "liftingChainRequired"})
				if (!str(req, flag).isEmpty())
					chosen.addProperty(flag, str(req, flag));
		}
		return with(ok(), "message", "Delivery is the default for your order.");
	}

	private JsonObject updateSupplierCollection(Seed.User user, JsonObject req) {
		String ref = str(req, "supplierReference");
		Seed.Supplier s = basketSuppliers(user).stream().filter(x -> x.reference.equals(ref)).findFirst().orElse(null);
		if (s == null)
			return fail("Collection", "There is nothing in your basket from this supplier.");
		JsonObject chosen = choicesOf(user, ref);
		String collection = str(req, "supplierCollection");
		// An empty value clears collection for this one supplier; any other value is kept as sent.
		if (collection.isEmpty())
			chosen.remove("supplierCollection");
		else
			chosen.addProperty("supplierCollection", collection);
		for (String flag : new String[] {"offloadRequired", "liftingChainRequired"})
			if (!str(req, flag).isEmpty())
				chosen.addProperty(flag, str(req, flag));
		return with(ok(), "deliveryMessage", collection.isEmpty() ? "" : s.collectionMessage);
	}

	private JsonObject listLocations() {
		JsonArray locations = new JsonArray();
		for (Seed.Location l : seed.locations) {
			JsonObject o = new JsonObject();
			o.addProperty("id", l.id);
			o.addProperty("name", l.name);
			o.addProperty("addressLine", l.addressLine);
			o.addProperty("addressRef", l.addressRef);
			o.addProperty("isDefault", l.isDefault);
			locations.add(o);
		}
		return with(ok(), "locations", locations);
	}

	/** The location's opening days in the next 14 days; without an id, the default location's. */
	private JsonObject listCollectionDates(String addressId) {
		// An empty id picks the first location marked default; no match gives a refusal.
		Seed.Location location = seed.locations.stream()
				.filter(l -> addressId.isEmpty() ? "Y".equals(l.isDefault) : l.id.equals(addressId)).findFirst().orElse(null);
		if (location == null)
			return fail("Collection dates", "Unknown collection location " + addressId + ".");
		JsonArray dates = new JsonArray();
		// Covers tomorrow through 14 days ahead. The seed's days are DayOfWeek names, which Gson
		// reads as the enum.
		for (int i = 1; i <= 14; i++) {
			LocalDate d = LocalDate.now().plusDays(i);
			if (location.days.contains(d.getDayOfWeek())) {
				JsonObject o = new JsonObject();
				o.addProperty("date", d.format(DAY));
				dates.add(o);
			}
		}
		return with(ok(), "dates", dates);
	}

	private JsonObject createQuote(Seed.User user) {
		if (user.basket.isEmpty())
			return fail("Quote not saved", "Your basket is empty.");
		int items = user.basket.stream().mapToInt(l -> l.quantity).sum();
		return with(ok(), "message", "Quote Q" + (++quoteNumber) + " saved with " + items + " items.");
	}

	private JsonObject insertOrder(Seed.User user, String supplierReference) {
		// removeIf drops every line from that supplier and returns false when there were none,
		// which gives the refusal.
		boolean any = user.basket.removeIf(l -> product(l.sku).supplier.equals(supplierReference));
		if (!any)
			return fail("Order not placed", "There is nothing in your basket from this supplier.");
		// Dropping the supplier's stored choices means a later basket from that supplier starts
		// from the defaults again. The user's discount code stays.
		choices.computeIfAbsent(user.id, u -> new HashMap<>()).remove(supplierReference);
		String number = "SC" + (++orderNumber);
		JsonObject reply = with(ok(), "title", "Order " + number + " placed");
		reply.addProperty("message", "Thank you. Order " + number + " has been sent to " + supplier(supplierReference).name + ".");
		return reply;
	}

	private JsonObject submitPOAuth(String poNumber, String notes) {
		if (poNumber.isEmpty())
			return fail("PO number", "Please enter a purchase order number.");
		JsonObject reply = with(ok(), "title", "Sent for approval");
		// The notes only change the wording of the reply.
		reply.addProperty("message", "Purchase order " + poNumber + " has been sent for approval" + (notes.isBlank() ? "." : " with your notes."));
		return reply;
	}

	// --- Billing: plain answers, no payment is taken

	private JsonObject paymentCardAddress(Seed.User user) {
		Seed.Address a = user.addresses.get(0);
		JsonObject reply = with(ok(), "name", user.firstName + " " + user.lastName);
		reply.addProperty("addressLine1", a.addressLine1);
		reply.addProperty("addressLine2", a.addressLine2);
		reply.addProperty("addressLine3", a.addressLine3);
		reply.addProperty("addressLine4", a.addressLine4);
		reply.addProperty("postCode", a.postCode);
		return reply;
	}

	private JsonObject stripePayment(Seed.User user) {
		// One counter numbers both the intent and the ephemeral key, e.g. the first call gives
		// pi_stub_1 and ek_stub_1. The basket is not checked.
		String intent = "pi_stub_" + (++paymentNumber);
		JsonObject reply = with(ok(), "customerId", "cus_stub_" + user.id);
		reply.addProperty("ephemeralKey", "ek_stub_" + paymentNumber);
		reply.addProperty("paymentIntentId", intent);
		reply.addProperty("clientSecret", intent + "_secret_stub");
		return reply;
	}

	private JsonObject adyenPayMethods() {
		JsonObject card = new JsonObject();
		card.addProperty("name", "Cards");
		card.addProperty("type", "scheme");
		card.add("brands", new Gson().toJsonTree(List.of("visa", "mc", "amex")));
		JsonArray methods = new JsonArray();
		methods.add(card);
		return with(ok(), "paymentMethods", methods);
	}

	// --- Helpers

	private Seed.Supplier supplier(String reference) {
		// Throws NoSuchElementException when the reference is not in the seed.
		return seed.suppliers.stream().filter(s -> s.reference.equals(reference)).findFirst().orElseThrow();
	}

	private Seed.Product product(String sku) {
		return seed.products.stream().filter(p -> p.sku.equals(sku)).findFirst().orElseThrow();
	}

	private static Seed.Option option(Seed.Supplier s, String code) {
		// Gives null when the supplier has no options or none matches the code, ignoring case.
		return s.options == null ? null : s.options.stream().filter(o -> o.code.equalsIgnoreCase(code)).findFirst().orElse(null);
	}

	static BigDecimal pennies(BigDecimal value) {
		// HALF_UP rounding: 2.345 becomes 2.35 and 2.344 becomes 2.34.
		return value.setScale(2, RoundingMode.HALF_UP);
	}

	static String money(BigDecimal value) {
		// toPlainString avoids exponent form, so a value of 1E+3 prints as £1000.00.
		return "\u00A3" + pennies(value).toPlainString();
	}

	/** The string under key; "" when absent or JSON null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", "Ok");
		return o;
	}

	static JsonObject fail(String title, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "Fail");
		o.addProperty("title", title);
		o.addProperty("message", message);
		o.addProperty("positiveButtonText", "OK");
		o.addProperty("negativeButtonText", "");
		// Every refusal offers the single button "OK"; the empty negative text means there is no
		// second choice.
		return o;
	}

	static JsonObject with(JsonObject o, String key, Object value) {
		// The value must be a JsonElement or a String; anything else makes the cast throw.
		if (value instanceof JsonElement)
			o.add(key, (JsonElement) value);
		else
			o.addProperty(key, (String) value);
		return o;
	}

	/** The seed file's model, filled by Gson. */
	static class Seed {
		/**
		 * When more products than this match, CountFilters answers "Y".
		 */
		int listLimit;
		/**
		 * The option that disables a filter: it heads every option list and passes every product.
		 */
		String allFiltersValue;
		List<String> questions, companies, emails;
		/**
		 * Maps each code to its percent off the items.
		 */
		Map<String, Integer> discountCodes;
		List<User> users;
		List<Supplier> suppliers;
		List<Location> locations;
		List<Product> products;
		List<OfferGroup> offerGroups;
		JsonObject checkoutDefaults;

		static class User {
			/**
			 * poAuthRequired is sent to the app as the seed gives it.
			 */
			String id, firstName, lastName, email, phone, company, companyReference, poAuthRequired;
			List<Address> addresses;
			List<Message> messages;
			List<Line> basket;
		}

		static class Address {
			String id, companyName, addressLine1, addressLine2, addressLine3, addressLine4, postCode, instructions;
		}

		static class Message {
			/**
			 * read is "Y" or "N"; date and time follow MSG_DATE and MSG_TIME; id must parse as an
			 * int.
			 */
			String id, date, time, text, read;
		}

		static class Line {
			String sku;
			int quantity;
		}

		static class Supplier {
			/**
			 * allDatesAvailable "Y" allows weekend delivery and sends only a date range.
			 */
			String reference, cloudUserId, name, town, deliveryStep, allDatesAvailable, collectionMessage;
			int minDays, maxDays;
			BigDecimal deliveryCharge, offloadCharge, liftingChainCharge;
			List<Option> options;
			JsonObject bean;
		}

		static class Option {
			String code, name;
			BigDecimal charge;
		}

		static class Location {
			String id, name, addressLine, addressRef, isDefault;
			List<DayOfWeek> days;
		}

		static class Product {
			/**
			 * supplier holds a Supplier reference, not a name.
			 */
			String sku, supplier, description;
			BigDecimal price;
			Map<String, String> attributes;
		}

		static class OfferGroup {
			String id, name;
			/**
			 * A whole percent, e.g. 15 means 15% off.
			 */
			int percentOff;
			List<String> skus;
		}
	}
}
