/* Stand-in for the outside BTS framework: fetches a site's commissioning file the old way. */
package com.nokia.em.bts.coreasset.commissioning;

import com.nokia.em.bts.coreasset.scenario.ScenarioImpl;
import com.nokia.em.bts.rp.master.connection.BTSConnection;

public class CommissioningManager
{
	private final BTSConnection myConnection;

	public CommissioningManager(BTSConnection connection) {
		myConnection = connection;
	}

	/** The listener hears the transfer info of the site's commissioning file. */
	public void updateCommissioningInformation(CommissioningAdapter listener) {
		new ScenarioImpl(myConnection, "commissioningInformation", new Object[0], listener).execute();
	}
}
