package unnamed;

import java.io.Serializable;

/**
 * Reply of NotifyUpdate and BasketCount; count is the number as text.
 */
public class UpdateResponse implements Serializable {

	private String status;
	private String count;

	public String getStatus() {
		return status;
	}

	public String getCount() {
		return count;
	}
}
