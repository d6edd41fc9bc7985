package unnamed;

import java.io.Serializable;

/**
 * Reply of CountFilters: flag "Y" means the filters are shown before searching.
 */
public class CountResponse implements Serializable {

	private String flag;

	public String getFlag() {
		return flag;
	}
}
