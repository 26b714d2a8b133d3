package com.nokia.em.bts.coreasset.application.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of a batch on one site: each tool's short result, by tool name in batch order.
 */
public class BatchResults extends OperationResult
{
	/**
	 * LinkedHashMap keeps the tools in the order they ran, which is the order their values fill a
	 * table row.
	 */
	private Map<String, String> myTools = new LinkedHashMap<String, String>();

	public BatchResults(String address) {
		setAddress(address);
	}

	public Map<String, String> getTools() {
		return myTools;
	}

	public void setTools(Map<String, String> tools) {
		myTools = tools;
	}
}
