package com.nokia.em.bts.coreasset.application.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of a RAD parameter change: one entry a component, in the order they were sent.
 */
public class RADParamResults extends OperationResult
{
	private Map<String, Boolean> myResults = new LinkedHashMap<String, Boolean>();

	public void addResult(String component, boolean ok) {
		// A repeated component keeps its first place, and one failure keeps the result NOK even if
		// later entries are OK.
		myResults.put(component, ok);
		if (!ok) {
			setOK(false);
		}
	}

	public Map<String, Boolean> getResults() {
		return myResults;
	}
}
