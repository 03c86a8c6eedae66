package app.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * A product's hit parameters, named under the prefix of its place in the hit.
 */
public class Product {

	private final Map<String, String> params = new HashMap<String, String>();

	/**
	 * Every key gets the prefix, e.g. prefix "&pr1" and key "id" give "&pr1id"; each call returns
	 * a new map.
	 */
	public Map<String, String> toParams(String prefix) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			result.put(prefix + entry.getKey(), entry.getValue());
		}
		return result;
	}

}
