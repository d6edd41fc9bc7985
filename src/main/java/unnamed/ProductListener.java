package unnamed;

/**
 * Result of picking a product code: the code, or a cancel.
 */
public interface ProductListener {

	void onResult(String searchCode);

	void onCancel();
}
