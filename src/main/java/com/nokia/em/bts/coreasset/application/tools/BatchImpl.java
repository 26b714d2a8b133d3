/*
 * Collects one BatchResults per site as the single-tool runs report them, and getResults renders
 * them as one table. Its columns are the site, its status and every tool name seen on any site, in
 * the order first seen. The short result looks only at the first site's exit code.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the tools of a batch file on each site over one connection, with a table of each site's
 * state and each tool's short result.
 */
public class BatchImpl extends ToolImpl
{
	/**
	 * Filled in arrival order by updateResults, which casts each OperationResult, so the single
	 * tool has to report BatchResults.
	 */
	private List<BatchResults> myResults = new ArrayList<BatchResults>();

	public BatchImpl(String outdir) {
		super(outdir);
	}

	@Override
	public String getName() {
		return "Batch";
	}

	@Override
	public String getVersion() {
		return "2.0";
	}

	@Override
	public String getFilePrefix() {
		return "Batch";
	}

	@Override
	public String getResults() {
		// Two passes: the first adds a column for a tool run on any site, and the second adds the
		// rows.
		ToolSummaryTable table = new ToolSummaryTable();
		table.addColumn(COLUMN_SITE);
		table.addColumn(COLUMN_STATUS);
		for (BatchResults result : myResults) {
			for (String tool : result.getTools().keySet()) {
				if (!table.hasColumn(tool)) {
					table.addColumn(tool);
				}
			}
		}
		for (BatchResults result : myResults) {
			List<String> values = new ArrayList<String>();
			values.add(result.getAddress());
			values.add(getStatusText(result));
			// Values follow each site's own map order, which is batch order.
			for (Map.Entry<String, String> tool : result.getTools().entrySet()) {
				values.add(tool.getValue());
			}
			table.addRow(values);
		}
		return table.toString();
	}

	@Override
	public String getShortResult() {
		// Exit code 0 on the first site means OK; an empty list gives a fixed text.
		if (myResults.size() > 0) {
			return myResults.get(0).getExitCode() == 0 ? OK : NOK;
		}
		return "No results";
	}

	@Override
	protected ToolBase getNewSingleTool() {
		return new BatchSingle();
	}

	@Override
	protected void updateResults(OperationResult result) {
		myResults.add((BatchResults) result);
	}
}
