/*
 * Drives the software update tool over several sites. It creates one SWUpdateSingle per site and
 * passes on the optional listener. It collects each SWUpdateResults through updateResults and
 * renders them as a four-column summary table, one row per site, or as a short text built from the
 * first result only. abort sets myCount to 0 and calls abort on every single tool while holding
 * the mySingletools lock.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;

import java.util.ArrayList;
import java.util.List;

public class SWUpdateImpl extends ToolImpl {
	private static final String COLUMN_UPDATED = "Update";
	private static final String COLUMN_RESET = "Reset";
	private static final String YES = "Yes";

	private List<SWUpdateResults> myResults = new ArrayList<SWUpdateResults>();
	private SWUpdateListener mySwUpdateListener;

	public SWUpdateImpl(String outdir) {
		super(outdir);
	}

	public String getName() {
		// Each call also sets myMaxConcurrentSites to 1 as a side effect.
		myMaxConcurrentSites = 1;
		return "SW Update";
	}

	public String getVersion() {
		return "4.6";
	}

	protected void updateResults(OperationResult result) {
		// The cast requires every result to be an SWUpdateResults, otherwise a ClassCastException
		// is thrown.
		myResults.add((SWUpdateResults)result);
	}

	public String getResults() {		
		ToolSummaryTable table = new ToolSummaryTable();
		generateColumnsTo(table);
		generateRowsTo(table);
		return table.toString();
	}	

	private void generateColumnsTo(ToolSummaryTable table){
		table.addColumn("Site");
		table.addColumn("Site Status");
		table.addColumn(COLUMN_UPDATED);
		table.addColumn(COLUMN_RESET);
	}

	private void generateRowsTo(ToolSummaryTable table){
		for (SWUpdateResults result : myResults) {
			generateRow(table, result);
		}
	}

	private void generateRow(ToolSummaryTable table, SWUpdateResults result) {
		List<String> values = new ArrayList<String>();
		values.add(result.getAddress());
		if (result.isConnected()) {
			insertToolResults(values, result);
		} else {
			if (!result.isLoggedIn()) {
				values.add("Login failed");
			} else {
				if (result.isReserved()) {
					values.add("Reserved");
				} else {
					values.add("Unreachable");
				}
			}
		}

		table.addRow(values);
	}

	private void insertToolResults(List<String> values, SWUpdateResults result) {
		values.add(result.getOperationalState());
		// These columns show OK or Yes on success, otherwise the stored feedback text.
		values.add(result.isUpdateOK() ? "OK" : result.getUpdateFeedback());
		values.add(result.isReset() ? YES : result.getResetFeedback());
	}
	
	public String getShortResult() {
		// Only the first result is used; an empty list gives "No results".
		if (myResults.size() > 0) {
			SWUpdateResults result = myResults.get(0);
			return result.isUpdateOK() ? "OK" : getShortFeedback(result);
		}
		return "No results";
	}

	private String getShortFeedback(SWUpdateResults result) {
		String feedback = result.getUpdateFeedback();
		// Feedback longer than 23 characters is cut to its first 20 plus "...". For example, 30
		// characters become 23, while 23 or fewer stay unchanged.
		if (feedback.length() > 23) {
			feedback = feedback.substring(0, 20) + "...";
		}
		return feedback;
	}

	@Override
	public String getFilePrefix() {
		return "SWUpdate";
	}

	@Override
	protected ToolBase getNewSingleTool() {
		SWUpdateSingle single = new SWUpdateSingle();
		// The listener is read when each single tool is created, so setting it later does not
		// reach tools already built.
		if(mySwUpdateListener != null){
			single.setListener(mySwUpdateListener);
		}
		return single;
	}

	public SWUpdateListener getSwUpdateListener() {
		return mySwUpdateListener;
	}
	
	public void setSwUpdateListener(SWUpdateListener mySwUpdateListener) {
		this.mySwUpdateListener = mySwUpdateListener;
	}
	
	public void abort(){
		myCount=0;
		synchronized (mySingletools)
		{
			// Every entry is cast to SWUpdateSingle, so the list must hold only those.
			for(ToolBase tool:mySingletools)
			{
				((SWUpdateSingle)tool).abort();
			}	
		}		
	}
}
