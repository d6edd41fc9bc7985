package unnamed;

/**
 * Told by BadgeCounter when the unread count changes.
 */
public interface CountListener {

	void onCountChanged(int count);
}
