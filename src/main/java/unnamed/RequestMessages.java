/*
 * Every builder returns compact JSON text for the p_msg form field that callers such as
 * PrefetchTask and SearchTask post next to p_module and p_usr_id. Most builders go through json(),
 * which walks its varargs as key/value pairs into a Gson JsonObject. The two search builders share
 * searchMessage(), so a count request and a product request carry the same four fields, and only
 * buildProductMessage adds the filter array. A field that several requests carry, such as
 * supplierReference, is spelled the same in each.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Builds the JSON object sent as p_msg, one builder per request. Arguments go under plain keys
 * (the bean field name where the value is one); a null value is sent as JSON null. Arguments that
 * every call site passes empty ("" or null) are not sent.
 */
public class RequestMessages {

	/** A JSON object of the given key, value, key, value … pairs. */
	private static String json(String... keysAndValues) {
		JsonObject message = new JsonObject();
		// Reads two entries per step, so callers must pass an even count: with an odd count the
		// last key has no value and keysAndValues[i + 1] throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Each value is stored as a JSON string; a key passed twice keeps only its last value,
			// and keys appear in the order they were first added.
			message.addProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		// For example json("userId", "42") yields {"userId":"42"}, and json() with no arguments
		// yields {}.
		return message.toString();
	}

	public static String basicMessage() {
		return json();
	}

	public static String userMessage(String userId) {
		return json("userId", userId);
	}

	public static String updateMessage(String id) {
		return json("id", id);
	}

	public static String responseMessage(String text) {
		return json("text", text);
	}

	/**
	 * Produces exactly the same JSON as userMessage for the same id.
	 */
	public static String listMessages(String userId) {
		return json("userId", userId);
	}

	/**
	 * Like basicMessage and checkoutSummaryMessage, this always yields {}.
	 */
	public static String passwordReminderMessage() {
		return json();
	}

	public static String joinNowMessage(String companyName, String firstName, String lastName, String email) {
		// A null argument is written as null, so a null lastName gives "lastName":null while the
		// other three keys keep their text.
		return json("companyName", companyName, "firstName", firstName, "lastName", lastName, "email", email);
	}

	public static String validateCompanyNameMessage(String companyName) {
		return json("companyName", companyName);
	}

	public static String validateEmailMessage(String email) {
		return json("email", email);
	}

	public static String submitPOAuthMessage(String poNumber, String notes) {
		return json("poNumber", poNumber, "notes", notes);
	}

	public static String checkoutSummaryMessage() {
		return json();
	}

	/**
	 * Builds the same JSON as listDeliveryAddressesMessage for the same two arguments.
	 */
	public static String deliveryDatesMessage(String cloudUserIdForSupplier, String supplierReference) {
		return json("cloudUserIdForSupplier", cloudUserIdForSupplier, "supplierReference", supplierReference);
	}

	public static String listDeliveryAddressesMessage(String cloudUserIdForSupplier, String supplierReference) {
		return json("cloudUserIdForSupplier", cloudUserIdForSupplier, "supplierReference", supplierReference);
	}

	/** OrderApproval's basket update: the date picked for the supplier and the order's address and contact. */
	public static String updateSupplierBasketMessage(String supplierReference, String previousDelivery, String vendorPartnerId,
			String address, String addressLine1, String addressLine2, String country, String county, String unused9,
			String deliveryDate, String contactNumber, String contactEmail, String notes, String unused14, String poNumber,
			String unused16, String unused17, String unused18, String unused19, String unused20, String deliveryMinDays,
			String deliveryMaxDays, String unused23, String unused24) {
		// Keys follow the parameter order with every unusedN parameter skipped, so 15 of the 24
		// parameters are sent; a new field needs both its key and its value added here.
		return json("supplierReference", supplierReference, "previousDelivery", previousDelivery, "vendorPartnerId", vendorPartnerId,
				"address", address, "addressLine1", addressLine1, "addressLine2", addressLine2, "country", country, "county", county,
				"deliveryDate", deliveryDate, "contactNumber", contactNumber, "contactEmail", contactEmail, "notes", notes,
				"poNumber", poNumber, "deliveryMinDays", deliveryMinDays, "deliveryMaxDays", deliveryMaxDays);
	}

	/** CheckoutFragment's basket update: the supplier's delivery address, contact, date or option, and flags. */
	public static String updateSupplierBasket(String supplierReference, String addressLine1, String addressLine2, String addressLine3,
			String addressLine4, String postCode, String instructions, String customerOrderRef, String deliveryOptionCode,
			String deliveryDate, String contactName, String contactNumber, String contactEmail, String companyName,
			String companyReference, String addressInstructions, String deliveryOptionName, String unused18, String unused19,
			String unused20, String offloadRequired, String liftingChainRequired, String supplierCollection, String collectionDate) {
		// Sends 21 of the 24 parameters (unused18 to unused20 are left out); flags such as
		// offloadRequired go as the text passed, for example "Y", not as JSON booleans.
		return json("supplierReference", supplierReference, "addressLine1", addressLine1, "addressLine2", addressLine2,
				"addressLine3", addressLine3, "addressLine4", addressLine4, "postCode", postCode, "instructions", instructions,
				"customerOrderRef", customerOrderRef, "deliveryOptionCode", deliveryOptionCode, "deliveryDate", deliveryDate,
				"contactName", contactName, "contactNumber", contactNumber, "contactEmail", contactEmail, "companyName", companyName,
				"companyReference", companyReference, "addressInstructions", addressInstructions, "deliveryOptionName", deliveryOptionName,
				"offloadRequired", offloadRequired, "liftingChainRequired", liftingChainRequired, "supplierCollection", supplierCollection,
				"collectionDate", collectionDate);
	}

	/** A product search: text (or scanned sku), 1-based page, page size and the active filters (null: none). */
	public static String buildProductMessage(String searchText, String page, String pageSize, boolean scanMode,
			ArrayList<Filter> filters) {
		// Starts from the same four fields as buildCountMessage, so both requests describe the
		// search alike.
		JsonObject message = searchMessage(searchText, page, pageSize, scanMode);
		// A null list sends no filters key at all, while an empty list sends "filters":[]; each
		// filter becomes an object with a name and a selected array.
		if (filters != null) {
			JsonArray list = new JsonArray();
			for (Filter filter : filters) {
				JsonObject item = new JsonObject();
				item.addProperty("name", filter.getName());
				JsonArray selected = new JsonArray();
				// A filter with no selected list still gets an empty selected array, so every
				// entry has both keys.
				if (filter.getSelected() != null) {
					for (String value : filter.getSelected()) {
						selected.add(value);
					}
				}
				item.add("selected", selected);
				list.add(item);
			}
			// With one filter named Brand selecting X, the message ends with
			// ,"filters":[{"name":"Brand","selected":["X"]}]}.
			message.add("filters", list);
		}
		return message.toString();
	}

	/**
	 * Never carries filters, whatever the caller has active.
	 */
	public static String buildCountMessage(String searchText, String page, String pageSize, boolean scanMode) {
		return searchMessage(searchText, page, pageSize, scanMode).toString();
	}

	private static JsonObject searchMessage(String searchText, String page, String pageSize, boolean scanMode) {
		JsonObject message = new JsonObject();
		// page and pageSize go as JSON strings ("1", not 1), while scanMode is a JSON boolean:
		// ("drill", "1", "20", false) gives
		// {"searchText":"drill","page":"1","pageSize":"20","scanMode":false}.
		message.addProperty("searchText", searchText);
		message.addProperty("page", page);
		message.addProperty("pageSize", pageSize);
		message.addProperty("scanMode", scanMode);
		return message;
	}

	public static String buildOfferMessage(String groupId) {
		return json("groupId", groupId);
	}

	public static String applyDiscountCode(String code) {
		return json("code", code);
	}

	public static String setDefaultDelivery(String offloadRequired, String liftingChainRequired) {
		return json("offloadRequired", offloadRequired, "liftingChainRequired", liftingChainRequired);
	}

	public static String listCollectionDates(String addressId) {
		return json("addressId", addressId);
	}

	/** The order of one supplier's basket, with how it is paid and where it is collected. */
	public static String insertIntoCloudOrder(String supplierReference, String cloudUserIdForSupplier, String cashCollection,
			String pdqNumber, String checkoutAddressId, String checkoutAddressLine, String checkoutAddressRef, String billingTid,
			String stripePaymentIntent, String unused10, String unused11) {
		// Nine of the eleven parameters are sent; unused10 and unused11 are left out.
		return json("supplierReference", supplierReference, "cloudUserIdForSupplier", cloudUserIdForSupplier,
				"cashCollection", cashCollection, "pdqNumber", pdqNumber, "checkoutAddressId", checkoutAddressId,
				"checkoutAddressLine", checkoutAddressLine, "checkoutAddressRef", checkoutAddressRef, "billingTid", billingTid,
				"stripePaymentIntent", stripePaymentIntent);
	}

	/** supplierCollection is the collection text, or null for delivery. */
	public static String updateSupplierCollection(String supplierReference, String userId, String supplierCollection,
			String offloadRequired, String liftingChainRequired) {
		// A null supplierCollection is written as JSON null rather than dropped, so the key is
		// present for delivery as well as for collection.
		return json("supplierReference", supplierReference, "userId", userId, "supplierCollection", supplierCollection,
				"offloadRequired", offloadRequired, "liftingChainRequired", liftingChainRequired);
	}
}
