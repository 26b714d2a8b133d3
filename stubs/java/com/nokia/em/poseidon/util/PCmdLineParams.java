/* Stand-in for the outside Poseidon framework: command-line parameters of the form
 * -key value value ... A token that starts with '-' and is not a number opens a parameter; the
 * tokens up to the next one are its values. Tokens before the first key (the tool name of a
 * batch line) belong to no parameter. */
package com.nokia.em.poseidon.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PCmdLineParams
{
	private final Map<String, PCmdLineParam> myParams = new LinkedHashMap<String, PCmdLineParam>();

	public PCmdLineParams() {
	}

	public PCmdLineParams(String[] args) {
		List<String> values = null;
		for (String arg : args == null ? new String[0] : args) {
			if (arg.startsWith("-") && arg.length() > 1 && !arg.matches("-[0-9.]+")) {
				values = new ArrayList<String>();
				myParams.put(arg.substring(1), new PCmdLineParam(arg.substring(1), values));
			} else if (values != null) {
				values.add(arg);
			}
		}
	}

	public boolean isDefined(String key) {
		return myParams.containsKey(key);
	}

	/** The values of the parameter, or null when it is not given. */
	public List<String> getValues(String key) {
		PCmdLineParam param = myParams.get(key);
		return param == null ? null : param.getValues();
	}

	public String getFirstValue(String key) {
		PCmdLineParam param = myParams.get(key);
		return param == null ? null : param.getValue();
	}

	public void storeParamValues(String key, List<String> values) {
		myParams.put(key, new PCmdLineParam(key, values == null ? new ArrayList<String>() : values));
	}

	public List<PCmdLineParam> getParamList() {
		return new ArrayList<PCmdLineParam>(myParams.values());
	}
}
