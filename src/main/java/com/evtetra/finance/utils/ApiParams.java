package com.evtetra.finance.utils;

import java.util.LinkedHashMap;

/**
 * Request fields or headers, built by chaining with().
 */
public class ApiParams extends LinkedHashMap<String, String> {

	public ApiParams with(String key, String value) {
		put(key, value);
		return this;
	}
}
