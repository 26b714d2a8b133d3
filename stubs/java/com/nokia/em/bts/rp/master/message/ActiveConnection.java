/* Stand-in for the outside BTS framework: the connection that holds write access to a site. */
package com.nokia.em.bts.rp.master.message;

import java.io.Serializable;

public class ActiveConnection implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String myUserName;
	private final String myIpAddress;

	public ActiveConnection(String userName, String ipAddress) {
		myUserName = userName;
		myIpAddress = ipAddress;
	}

	public String getUserName() {
		return myUserName;
	}

	public String getIpAddress() {
		return myIpAddress;
	}
}
