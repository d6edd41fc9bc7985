package unnamed;

/**
 * Button presses of an InfoDialog. tag is the tag the dialog was shown with.
 */
public interface DialogListener {

	void onPositiveClick(String tag, String text);

	void onNegativeClick(String tag, String text);
}
