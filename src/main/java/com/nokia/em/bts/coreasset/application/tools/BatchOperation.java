/*
 * Turns one line of a batch file into a tool and its parameters. The first whitespace-separated
 * token selects the tool from CoreAssetToolApplication, and the whole token array, that first
 * token included, becomes the operation's parameters. BatchSingle later merges the batch's own
 * arguments into these parameters through addParams.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.poseidon.util.PCmdLineParam;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.util.ArrayList;
import java.util.List;

public class BatchOperation
{
	private ToolImpl myTool = null;
	private PCmdLineParams myParams = null;

	public BatchOperation(String s)
	{
		// Leading and trailing blanks are dropped and any run of whitespace separates tokens, so "
		// foo   bar " gives ["foo", "bar"].
		String[] parameters = s.trim().split("\\s+");
		
		ToolImpl tool = CoreAssetToolApplication.getToolImpl(parameters[0]);
		
		if (tool == null)
		{
			// An unknown tool name aborts construction, and BatchSingle.readOperations catches
			// this and rejects the whole file.
			throw new NullPointerException("Not able to find tool: " + parameters[0]);
		}

		setTool(CoreAssetToolApplication.getToolImpl(parameters[0]));
		setParams(parameters);
	}
	private void setParams(String[] parameters)
	{
		myParams = new PCmdLineParams(parameters);
	}
	/**
	 * Stores each parameter of params into this operation's parameters as a one-element list under
	 * its key. BatchSingle.run calls this once per operation, before the tool executes.
	 */
	protected void addParams(PCmdLineParams params)
	{
		for (PCmdLineParam param : params.getParamList())
		{
			List<String> values = new ArrayList<String>();
			values.add(param.getValue());
			myParams.storeParamValues(param.getKey(), values);
		}
	}
	private void setTool(ToolImpl s)
	{
		myTool = s;
	}
	public ToolImpl getTool()
	{
		return myTool;
	}		
	public PCmdLineParams getParams()
	{
		return myParams;
	}
}
