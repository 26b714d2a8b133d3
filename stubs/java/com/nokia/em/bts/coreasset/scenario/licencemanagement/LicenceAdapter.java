/* Stand-in for the outside BTS framework: a listener of a licence query that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

public class LicenceAdapter implements LicenceListener
{
	public void querySuccessful(LicenceQueryData[] data) {
	}

	public void queryFailed(int reason) {
	}
}
