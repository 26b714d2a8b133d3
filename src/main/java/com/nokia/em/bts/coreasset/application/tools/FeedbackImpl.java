package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A tool whose single tool gives a FeedbackResult: its table shows each site, its state and the
 * feedback.
 */
public abstract class FeedbackImpl extends ToolImpl
{
	private List<FeedbackResult> myResults = new ArrayList<FeedbackResult>();

	public FeedbackImpl(String outdir) {
		super(outdir);
	}

	/**
	 * The heading of the feedback column.
	 */
	protected abstract String getResultColumn();

	@Override
	public String getResults() {
		ToolSummaryTable table = new ToolSummaryTable(COLUMN_SITE, COLUMN_STATUS, getResultColumn());
		for (FeedbackResult result : myResults) {
			List<String> values = new ArrayList<String>();
			values.add(result.getAddress());
			values.add(getStatusText(result));
			// A site that was not connected gets no feedback cell, only its address and status.
			if (result.isConnected()) {
				values.add(getFeedbackText(result));
			}
			table.addRow(values);
		}
		return table.toString();
	}

	@Override
	public String getShortResult() {
		// Only the first site's feedback is used.
		return myResults.size() > 0 ? getFeedbackText(myResults.get(0)) : "No results";
	}

	/** The feedback, or OK for a result that is OK and has none. */
	private static String getFeedbackText(FeedbackResult result) {
		// An OK result that has feedback shows the feedback, not OK.
		return result.isOK() && result.getFeedback().isEmpty() ? OK : result.getFeedback();
	}

	@Override
	protected void updateResults(OperationResult result) {
		myResults.add((FeedbackResult) result);
	}
}
