/* Stand-in for the outside BTS framework: a login with user name, password and the connection
 * type asked for. */
package com.nokia.em.bts.rp.master.message;

public class LoginRequest extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	private final String myUserName;
	private final char[] myPassword;
	private final boolean myReadOnly;

	public LoginRequest(int sequenceNumber, String userName, char[] password, boolean readOnly) {
		super(sequenceNumber);
		myUserName = userName;
		myPassword = password;
		myReadOnly = readOnly;
	}

	public String getUserName() {
		return myUserName;
	}

	public char[] getPassword() {
		return myPassword;
	}

	public boolean isReadOnly() {
		return myReadOnly;
	}
}
