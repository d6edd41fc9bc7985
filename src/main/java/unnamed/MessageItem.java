package unnamed;

import java.io.Serializable;

/**
 * One row of the messages list. A header row has only a date; read is "Y" or "N".
 */
public class MessageItem implements Serializable {

	private String id;
	private String date;
	private String text;
	private String time;
	private String read;

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public String getRead() {
		return read;
	}
}
