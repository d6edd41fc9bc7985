package unnamed;

import java.util.ArrayList;

/**
 * Events of the message lists: an item tapped, or a fresh list of notifications.
 */
public interface MessageListener {

	void onItemUpdate(MessageItem item);

	void onListLoaded(ArrayList<NotifyMessage> messages);

	void onMessageUpdate(NotifyMessage message);
}
