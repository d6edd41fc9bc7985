/*
 * Holds a read-only reply: a status string and a list of MessageItem rows. There are no setters,
 * so both stay null until filled from outside the class.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of NotifyList: the user's messages.
 */
public class NotifyListResponse implements Serializable {

	private String status;
	private ArrayList<MessageItem> messages;

	public String getStatus() {
		return status;
	}

	public ArrayList<MessageItem> getMessages() {
		return messages;
	}
}
