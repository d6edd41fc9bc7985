package unnamed;

import java.io.Serializable;

/**
 * Reply of getPdqno: the PDQ number for a cash payment.
 */
public class PdqResponse implements Serializable {

	private String pdqNumber;

	public String getPdqNumber() {
		return pdqNumber;
	}
}
