package unnamed;

import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.io.Serializable;

/**
 * The common reply of the server: status "Ok" or "Fail", with the dialog texts to show.
 */
public class ApiResponse implements Serializable {

	private String status;
	private String title;
	private String message;
	private String positiveButtonText;
	private String negativeButtonText;
	private String action;
	private String deliveryMessage;

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getPositiveButtonText() {
		return positiveButtonText;
	}

	public String getNegativeButtonText() {
		return negativeButtonText;
	}

	public String getAction() {
		return action;
	}

	public String getDeliveryMessage() {
		return deliveryMessage;
	}

	/**
	 * All messages are read once NotifyUpdateAll succeeds, so the app's badge count becomes 0.
	 */
	public void markAllRead() {
		SwiftCloudApplication.getInstance().getBadgeCounter().setCount(0);
	}
}
