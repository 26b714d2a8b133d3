/*
 * Gathers one RADParamResults per site through updateResults and renders a table with site, status
 * and one column per component seen on any site, in the order first seen. Each cell is OK or NOK.
 * The short result is OK only when a first result exists and is OK.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets or resets the RAD parameters of each site; the table shows each component's result.
 */
public class ChangeRADParamsImpl extends ToolImpl
{
	private List<RADParamResults> myResults = new ArrayList<RADParamResults>();

	public ChangeRADParamsImpl(String outdir) {
		super(outdir);
	}

	@Override
	public String getName() {
		return "Change RAD Parameters";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getFilePrefix() {
		return "ChangeRADParams";
	}

	@Override
	public String getResults() {
		// Site and status come first, so component columns start third.
		ToolSummaryTable table = new ToolSummaryTable(COLUMN_SITE, COLUMN_STATUS);
		for (RADParamResults result : myResults) {
			for (String component : result.getResults().keySet()) {
				if (!table.hasColumn(component)) {
					table.addColumn(component);
				}
			}
		}
		for (RADParamResults result : myResults) {
			List<String> values = new ArrayList<String>();
			values.add(result.getAddress());
			values.add(getStatusText(result));
			// Each Boolean in the component map becomes OK or NOK, in the order the components
			// were added.
			for (Boolean ok : result.getResults().values()) {
				values.add(ok ? OK : NOK);
			}
			table.addRow(values);
		}
		return table.toString();
	}

	@Override
	public String getShortResult() {
		// An empty list gives NOK, where some other tools return No results.
		return myResults.size() > 0 && myResults.get(0).isOK() ? OK : NOK;
	}

	@Override
	protected ToolBase getNewSingleTool() {
		return new ChangeRADParamsSingle();
	}

	@Override
	protected void updateResults(OperationResult result) {
		myResults.add((RADParamResults) result);
	}
}
