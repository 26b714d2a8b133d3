/* Stand-in for the outside BTS framework: a ConnectionInfoListener that ignores everything. */
package com.nokia.em.bts.rp.master.connection;

public class ConnectionInfoAdapter implements ConnectionInfoListener
{
	public void btsConnected() {
	}

	public void btsDisconnected() {
	}

	public void disconnectingFailed() {
	}

	public void disconnectingSucceeded() {
	}

	public void btsCertificateRejected() {
	}

	public void btsConnectionRefused(String address) {
	}

	public boolean btsRequestUnsecureConnection() {
		return false;
	}
}
