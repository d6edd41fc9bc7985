package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs one product search page (module ProductSearch) off the main thread, keeps the result on the
 * app with the query searched as its search key, and broadcasts "com.swiftcloud.productsearch";
 * a task made before the last one does neither.
 */
public class SearchTask implements Runnable {

	private final Context context;
	private final String userId, query, page, pageSize;
	private final boolean scanMode;
	private final ArrayList<Filter> filters;
	private SearchResult result;

	/** The task made last, for the page asked for last: only its result is stored and applied. */
	private static SearchTask latest;

	public SearchTask(Context context, String userId, String query, String page, String pageSize,
			boolean scanMode, ArrayList<Filter> filters) {
		this.context = context;
		this.userId = userId;
		this.query = query;
		this.page = page;
		this.pageSize = pageSize;
		this.scanMode = scanMode;
		this.filters = filters;
		synchronized (SearchTask.class) {
			latest = this;
		}
	}

	/** The result of the task made last, null until it is in. */
	public static synchronized SearchResult latestResult() {
		return latest == null ? null : latest.result;
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("p_module", "ProductSearch"));
			pairs.add(new BasicNameValuePair("p_usr_id", userId));
			pairs.add(new BasicNameValuePair("p_msg",
					RequestMessages.buildProductMessage(query, page, pageSize, scanMode, filters)));
			SearchResult result = new Gson().fromJson(ApiRequest.post(pairs), SearchResult.class);
			result.setSearchKey(query);
			synchronized (SearchTask.class) {
				// A page asked for after this one has taken its place.
				if (latest != this) {
					return;
				}
				this.result = result;
				SwiftCloudApplication.getInstance().setSearchResult(result);
			}
			context.sendBroadcast(new Intent("com.swiftcloud.productsearch"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
