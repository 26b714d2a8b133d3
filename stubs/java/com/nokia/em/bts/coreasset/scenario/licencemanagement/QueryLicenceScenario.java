/* Stand-in for the outside BTS framework: queries the site's licences; the licence document it
 * received is kept for the caller. */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import com.nokia.em.bts.coreasset.scenario.ScenarioImpl;
import com.nokia.em.bts.rp.master.connection.BTSConnection;

public class QueryLicenceScenario extends ScenarioImpl
{
	private String myData;

	public QueryLicenceScenario(BTSConnection connection, LicenceListener listener) {
		super(connection, "queryLicences", new Object[0], listener);
	}

	public String getData() {
		return myData;
	}

	void dataReceived(String data) {
		myData = data;
	}
}
