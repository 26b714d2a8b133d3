/* Stand-in for the outside BTS framework: a listener of the reports of a running test that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.btstests;

public class TestReportAdapter implements TestReportListener
{
	public void testReportBERLTETPReceived(String resultStatus, int lcrId, float throughputPercentage, long receivedBits, long defectedBits, long receivedBlocks, long unreceivedBlocks) {
	}
}
