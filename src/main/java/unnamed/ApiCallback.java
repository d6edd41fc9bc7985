package unnamed;

import java.util.ArrayList;

/**
 * Result of an ApiRequest, called back on the main thread. module is the request's module name.
 */
public interface ApiCallback {

	/**
	 * result is the parsed reply of the module; list is the reply's list, where the module has one.
	 */
	void onSuccess(String module, Object result, ArrayList<?> list);

	void onError(String module, Exception error);
}
