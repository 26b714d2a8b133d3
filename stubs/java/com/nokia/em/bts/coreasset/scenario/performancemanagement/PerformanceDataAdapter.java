/* Stand-in for the outside BTS framework: a listener of performance data that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.performancemanagement;

public class PerformanceDataAdapter
{
	public void performanceDataReceived(PMResult[] results) {
	}

	public void performanceDataFailed(int reason) {
	}
}
