/*
 * Collects one TestModelResult per site and renders up to three tables. The first lists every site
 * with its status and result. The second lists the RX reports, with the site's frequency and RB
 * offset repeated on each row. The third lists the TX test of each site that ran one. The RX and
 * TX tables are appended under their headings only when they have rows. The short result is the
 * first site's OK or feedback.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.TextFormattingUtils;
import com.nokia.em.bts.coreasset.application.util.ToolSummaryTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs an LTE RX or TX test model on a cell of each site. Besides each site's result, the table
 * lists the RX reports over time and the TX tests that ran.
 */
public class TestModelImpl extends ToolImpl
{
	private List<TestModelResult> myResults = new ArrayList<TestModelResult>();

	public TestModelImpl(String outdir) {
		super(outdir);
	}

	@Override
	public String getName() {
		return "Test Model";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getFilePrefix() {
		return "TestModel";
	}

	@Override
	public String getResults() {
		ToolSummaryTable sites = new ToolSummaryTable(COLUMN_SITE, COLUMN_STATUS, "Result");
		ToolSummaryTable rx = new ToolSummaryTable(COLUMN_SITE, "Time", "Status", "Cell", "Frequency", "RB offset", "Throughput %",
				"Received bits", "Defected bits", "Received blocks", "Unreceived blocks");
		ToolSummaryTable tx = new ToolSummaryTable(COLUMN_SITE, "Cell", "Test model", "DL frequency", "Physical cell id", DURATION);
		for (TestModelResult result : myResults) {
			// A failed site shows its feedback text instead of NOK.
			sites.addRow(Arrays.asList(result.getAddress(), getStatusText(result), result.isOK() ? OK : result.getFeedback()));
			for (RXTestResult r : result.getRXResults()) {
				// Frequency and RB offset belong to the site, not to each report, so every report
				// row of a site repeats them; the time uses the long time zone format.
				rx.addRow(Arrays.asList(result.getAddress(), TextFormattingUtils.applyLongTimeZoneFormat(r.getTime()), r.getStatus(),
						String.valueOf(r.getLcrId()), String.valueOf(result.getFrequency()), result.getOffset(),
						String.valueOf(r.getThroughputPercentage()), String.valueOf(r.getReceivedBits()), String.valueOf(r.getDefectedBits()),
						String.valueOf(r.getReceivedBlocks()), String.valueOf(r.getUnreceivedBlocks())));
			}
			TXTestResult t = result.getTXResult();
			// A site whose TX result was never set adds no TX row.
			if (t != null) {
				tx.addRow(Arrays.asList(result.getAddress(), t.getCell(), t.getTestModel(), t.getFrequency(), t.getPhysicalCellId(), t.getDuration()));
			}
		}
		StringBuilder sb = new StringBuilder(sites.toString());
		// Empty tables are left out, so an RX-only run shows just the site table and RX Reports.
		if (rx.getRowCount() > 0) {
			sb.append(LF).append("RX Reports").append(LF).append(LF).append(rx);
		}
		if (tx.getRowCount() > 0) {
			sb.append(LF).append("TX Tests").append(LF).append(LF).append(tx);
		}
		return sb.toString();
	}

	@Override
	public String getShortResult() {
		if (myResults.size() > 0) {
			// Only the first site counts; an empty list gives No results.
			return myResults.get(0).isOK() ? OK : myResults.get(0).getFeedback();
		}
		return "No results";
	}

	@Override
	protected ToolBase getNewSingleTool() {
		return new TestModelSingle();
	}

	@Override
	protected void updateResults(OperationResult result) {
		myResults.add((TestModelResult) result);
	}
}
