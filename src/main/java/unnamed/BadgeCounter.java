package unnamed;

import com.mivenex.swiftcloud.SwiftCloudApplication;

/**
 * The unread message count; a change is told to each of the app's dialog listeners.
 */
public class BadgeCounter {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		for (CountListener listener : SwiftCloudApplication.getInstance().getDialogListeners()) {
			listener.onCountChanged(count);
		}
	}
}
