/* Stand-in for the outside BTS framework: hears the reports of a running test. */
package com.nokia.em.bts.coreasset.scenario.btstests;

public interface TestReportListener
{
	void testReportBERLTETPReceived(String resultStatus, int lcrId, float throughputPercentage, long receivedBits, long defectedBits, long receivedBlocks, long unreceivedBlocks);
}
