package unnamed;

import java.io.Serializable;

/**
 * Reply of PaymentCardAddress, handed on to CardAddressActivity as it is.
 */
public class PaymentAddress implements Serializable {

}
