/*
 * Wraps the block operation of ResetUnitSingle as a tool and reports its outcome. Each result
 * passed to updateResults is kept in arrival order. getResults turns them into a table with one
 * row per result, while getShortResult summarises only the first. Connected rows show the
 * operational state and OK or Not OK; other rows show one reason instead.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;

import java.util.ArrayList;
import java.util.List;

public class BlockUnitImpl extends ToolImpl
{
	private static final String COLUMN_RESET = "Unit Blocked";

	private List<OperationResult> myResults = new ArrayList<OperationResult>();

	public BlockUnitImpl(String outdir)
	{
		super(outdir);
	}

	public String getName()
	{
		return "Block Unit";
	}

	public String getVersion()
	{
		return "5.2";
	}

	public String getFilePrefix()
	{
		return "BlockUnit";
	}

	public String getShortResult()
	{
		if (myResults.size() > 0)
		{
			// Later results never change this value.
			return myResults.get(0).isOK() ? "OK" : "Not OK";
		}
		return "No results";
	}

	protected ToolBase getNewSingleTool()
	{
		return new ResetUnitSingle(ResetUnitSingle.Operation.BLOCK);
	}

	protected void updateResults(OperationResult result)
	{
		myResults.add(result);
	}

	public String getResults()
	{
		ToolSummaryTable table = new ToolSummaryTable();
		generateColumnsTo(table);
		generateRowsTo(table);
		return table.toString();
	}

	private void generateColumnsTo(ToolSummaryTable table)
	{
		table.addColumn("Site");
		table.addColumn("Site Status");
		table.addColumn(getResultColumn());
	}

	protected String getResultColumn()
	{
		return COLUMN_RESET;
	}

	private void generateRowsTo(ToolSummaryTable table)
	{
		for (OperationResult results : myResults)
		{
			generateRow(table, results);
		}
	}

	private void generateRow(ToolSummaryTable table, OperationResult results)
	{
		List<String> values = new ArrayList<String>();
		values.add(results.getAddress());

		if (results.isConnected())
		{
			insertToolResults(values, results);
		}
		else
		{
			// The reason is chosen in order: failed login first, then reservation, else
			// unreachable. These rows hold two cells, not three.
			if (!results.isLoggedIn())
			{
				values.add("Login failed");
			}
			else if (results.isReserved())
			{
				values.add("Reserved");
			}
			else
			{
				values.add("Unreachable");
			}
		}
		table.addRow(values);
	}

	private void insertToolResults(List<String> values, OperationResult results)
	{
		// Fills the Site Status and result columns after the address.
		values.add(results.getOperationalState());
		values.add(results.isOK() ? "OK" : "Not OK");
	}
}
