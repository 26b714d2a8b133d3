/* Stand-in for the outside Poseidon framework: one command-line parameter. */
package com.nokia.em.poseidon.util;

import java.util.List;

public class PCmdLineParam
{
	private final String myKey;
	private final List<String> myValues;

	PCmdLineParam(String key, List<String> values) {
		myKey = key;
		myValues = values;
	}

	public String getKey() {
		return myKey;
	}

	/** The first value, or null when the parameter has none. */
	public String getValue() {
		return myValues == null || myValues.isEmpty() ? null : myValues.get(0);
	}

	List<String> getValues() {
		return myValues;
	}
}
