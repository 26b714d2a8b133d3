/* Stand-in for the outside BTS framework: hears the frequency difference data. */
package com.nokia.em.bts.coreasset.scenario.frequencydifferencedata;

public interface FrequencyDifferenceDataListener
{
	void frequencyDifferenceDataStarted();

	void frequencyDifferenceDataFailed(int reason);

	void frequencyDifferenceDataReceived(FrequencyData[] data);
}
