/* Stand-in for the outside BTS framework: starts the managers that work over a connection. */
package com.nokia.em.bts.coreasset;

import com.nokia.em.bts.coreasset.commissioning.CommissioningManager;
import com.nokia.em.bts.coreasset.configuration.BTSConfigurationManager;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.time.TimeZoneChangeAdapter;

public final class CoreAsset
{
	private CoreAsset() {
	}

	public static BTSConfigurationManager startBTSConfigurationManager(BTSConnection connection, TimeZoneChangeAdapter timeZoneListener) {
		return new BTSConfigurationManager(connection);
	}

	public static CommissioningManager startCommissioningManager(BTSConnection connection) {
		return new CommissioningManager(connection);
	}
}
