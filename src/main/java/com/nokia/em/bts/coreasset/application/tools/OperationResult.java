package com.nokia.em.bts.coreasset.application.tools;

/**
 * Result of one tool run on one site: the connection outcome, the site's operational state and
 * the exit code. A new result is connected, logged in, not reserved and OK until told otherwise.
 */
public class OperationResult
{
	private String myAddress;
	private String myOperationalState = "";
	private boolean myConnected = true;
	private boolean myLoggedIn = true;
	private boolean myReserved = false;
	private boolean myOK = true;
	/**
	 * 0 means success, and BatchImpl reads only this, not isOK.
	 */
	private int myExitCode = 0;

	public String getAddress() {
		return myAddress;
	}

	public void setAddress(String address) {
		myAddress = address;
	}

	public String getOperationalState() {
		return myOperationalState;
	}

	public void setOperationalState(String state) {
		myOperationalState = state;
	}

	public boolean isConnected() {
		return myConnected;
	}

	public void setConnected(boolean b) {
		myConnected = b;
	}

	public boolean isLoggedIn() {
		return myLoggedIn;
	}

	public void setLoggedIn(boolean b) {
		myLoggedIn = b;
	}

	public boolean isReserved() {
		return myReserved;
	}

	public void setReserved(boolean b) {
		myReserved = b;
	}

	public boolean isOK() {
		return myOK;
	}

	public void setOK(boolean b) {
		myOK = b;
	}

	public int getExitCode() {
		return myExitCode;
	}

	public void setExitCode(int code) {
		myExitCode = code;
	}
}
