package unnamed;

import java.io.Serializable;

/**
 * A company account the user may browse as.
 */
public class CompanyAccount implements Serializable {

	private String id;
	private String code;
	private String tag;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getTag() {
		return tag;
	}
}
