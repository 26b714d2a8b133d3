/* Stand-in for the outside BTS framework: hears a licence query. */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

public interface LicenceListener
{
	void querySuccessful(LicenceQueryData[] data);

	void queryFailed(int reason);
}
