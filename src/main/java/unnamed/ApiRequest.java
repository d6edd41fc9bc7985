/*
 * Sends one form-encoded POST on a background thread and turns the JSON reply into typed objects
 * for the caller. The static TYPES table, filled once by type(), tells for each module which class
 * the whole reply becomes and which JSON array, if any, becomes a typed list. doInBackground runs
 * post() and keeps any IOException. onPostExecute then parses on the main thread and calls exactly
 * one of onSuccess or onError.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts one request to the SwiftCloud service and calls back on the main thread. The JSON reply
 * is parsed by module: into the module's result class, and the array under the module's list key
 * into the list handed on. Modules without a result class hand the list as the result; modules
 * not in the table hand the raw reply.
 */
public class ApiRequest extends AsyncTask<Void, Void, String> {

	/** Module -> { result class, list key, list element class }. */
	private static final HashMap<String, Object[]> TYPES = new HashMap<String, Object[]>();

	static {
		// Each module is one key of TYPES, so a later type() call for the same module would
		// overwrite the earlier entry.
		type(NotifyListResponse.class, null, null, "NotifyList");
		type(UpdateResponse.class, null, null, "NotifyUpdate", "BasketCount");
		type(ApiResponse.class, null, null, "NotifyUpdateAll", "NotifyResponse", "JoinNow", "ValidateCompanyName",
				"ValidateEmailReg", "SubmitPOAuth", "ApplyDiscountCode", "CheckPaymentDetails1",
				"SetCheckoutDefaultDelivery", "CreateQuote", "UpdateSupplierCollection", "InsertIntoCloudOrder");
		type(ApiResponse.class, "questions", String.class, "PasswordReminder");
		type(ApiResponse.class, "addresses", DeliveryAddress.class, "ListDeliveryAddresses");
		type(ApiResponse.class, "groups", OfferGroup.class, "Summaryoffers");
		type(ApiResponse.class, "offers", Product.class, "DetailOffers");
		type(ApiResponse.class, "filters", Filter.class, "DisplayFilters");
		type(CountResponse.class, null, null, "CountFilters");
		type(SearchResult.class, null, null, "ProductSearch");
		type(CheckoutResponse.class, null, null, "CheckoutSummary");
		type(DeliveryDatesResponse.class, null, null, "DeliveryDates");
		type(CheckoutBean.class, null, null, "UpdateSupplierBasket");
		type(PdqResponse.class, null, null, "getPdqno");
		type(StripePaymentResponse.class, null, null, "StripePayment");
		type(PaymentAddress.class, null, null, "PaymentCardAddress");
		// A null result class makes the parsed list itself the result: ListCollectionDates yields
		// an ArrayList<CollectionDate> read from the reply's "dates" array, passed as both result
		// and list.
		type(null, "dates", CollectionDate.class, "ListCollectionDates");
		type(null, "locations", DeliveryAddress2.class, "ListLocationAddress");
	}

	private static void type(Class<?> result, String listKey, Class<?> element, String... modules) {
		for (String module : modules) {
			TYPES.put(module, new Object[] { result, listKey, element });
		}
	}

	private final List<NameValuePair> pairs;
	private final String module;
	private final ApiCallback callback;
	private Exception error;

	/** The context is the callback. */
	public ApiRequest(Context context, List<NameValuePair> pairs, String module) {
		// The context must implement ApiCallback, or this cast throws ClassCastException.
		this(context, pairs, module, (ApiCallback) context);
	}

	public ApiRequest(Context context, List<NameValuePair> pairs, String module, ApiCallback callback) {
		this.pairs = pairs;
		this.module = module;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return post(pairs);
		} catch (IOException e) {
			// Only IOException is kept here; onPostExecute finds the error field set and reports
			// it instead of parsing.
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String reply) {
		if (error != null) {
			callback.onError(module, error);
			return;
		}
		Object result = reply;
		ArrayList<?> list = null;
		try {
			Object[] type = TYPES.get(module);
			if (type != null) {
				// A reply that is not a JSON object throws a RuntimeException here, and it is
				// reported through onError.
				JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
				// A missing list key leaves list null, and for a module with no result class the
				// result is then null too.
				if (type[1] != null && json.has((String) type[1])) {
					list = new Gson().fromJson(json.get((String) type[1]),
							TypeToken.getParameterized(ArrayList.class, (Class<?>) type[2]).getType());
				}
				// Modules not in TYPES skip this block and pass on the raw reply string with a
				// null list.
				result = type[0] == null ? list : new Gson().fromJson(json, (Class<?>) type[0]);
			}
		} catch (RuntimeException e) {
			callback.onError(module, e);
			return;
		}
		callback.onSuccess(module, result, list);
	}

	/** Posts the pairs form-encoded to the service URL and returns the reply. */
	public static String post(List<NameValuePair> pairs) throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as empty, and URLEncoder turns spaces into + and reserved
			// characters into %XX: name a with value "b c" becomes a=b+c.
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(
				SwiftCloudApplication.getInstance().serviceUrl).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// It waits up to 15 s to connect and 30 s on each read; a timeout is an IOException, which
		// doInBackground keeps.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 becomes an IOException such as "500 Internal Server Error", so
		// the caller gets onError instead of a parse of the error body.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
		}
		try (InputStream in = connection.getInputStream()) {
			// The reply is decoded as UTF-8, whatever charset the server declares.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
