package unnamed;

import java.io.Serializable;

/**
 * A notification for the user. The id doubles as the system notification id, so it is a decimal
 * integer string.
 */
public class NotifyMessage implements Serializable {

	private String id;
	private String title;
	private String text;
	private String date;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getDate() {
		return date;
	}
}
