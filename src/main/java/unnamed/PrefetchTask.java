/*
 * Posts one BasketCount request for the application's current user and stores the returned count
 * text on the application object. Any failure, including a reply that parses to null, is printed,
 * and the stored count stays as it was.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Fetches the user's basket count (module BasketCount) into the app, off the main thread. */
public class PrefetchTask implements Runnable {

	/**
	 * The context is neither kept nor used; the user id is read from the application when the task
	 * runs, not when it is built.
	 */
	public PrefetchTask(Context context) {
	}

	@Override
	public void run() {
		try {
			String userId = SwiftCloudApplication.getInstance().getUserId();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("p_module", "BasketCount"));
			pairs.add(new BasicNameValuePair("p_usr_id", userId));
			pairs.add(new BasicNameValuePair("p_msg", RequestMessages.userMessage(userId)));
			UpdateResponse response = new Gson().fromJson(ApiRequest.post(pairs), UpdateResponse.class);
			SwiftCloudApplication.getInstance().setBasketCount(response.getCount());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
