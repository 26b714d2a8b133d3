/* Stand-in for the outside BTS framework: hears the state of a connection. */
package com.nokia.em.bts.rp.master.connection;

public interface ConnectionInfoListener
{
	void btsConnected();

	void btsDisconnected();

	void disconnectingFailed();

	void disconnectingSucceeded();

	void btsCertificateRejected();

	void btsConnectionRefused(String address);

	boolean btsRequestUnsecureConnection();
}
