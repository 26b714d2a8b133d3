/* Stand-in for the outside BTS framework: the profile of a logged-in user. */
package com.nokia.em.bts.rp.master.message;

import java.io.Serializable;

public class LoginUserProfile implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean myReadOnly;
	private final String myAccountType;
	private final String myDaysToPasswordExpiry;
	private final String myGraceLoginsLeft;

	/** accountType: "local", "localSSO" or "centralized". */
	public LoginUserProfile(boolean readOnly, String accountType, String daysToPasswordExpiry, String graceLoginsLeft) {
		myReadOnly = readOnly;
		myAccountType = accountType;
		myDaysToPasswordExpiry = daysToPasswordExpiry;
		myGraceLoginsLeft = graceLoginsLeft;
	}

	public boolean isReadOnly() {
		return myReadOnly;
	}

	public boolean isLocalAccountNonSSO() {
		return "local".equals(myAccountType);
	}

	public boolean isLocalAccountSSO() {
		return "localSSO".equals(myAccountType);
	}

	public boolean isCentralizedAccount() {
		return "centralized".equals(myAccountType);
	}

	public String getDaysToPasswordExpiry() {
		return myDaysToPasswordExpiry;
	}

	public String getGraceLoginsLeft() {
		return myGraceLoginsLeft;
	}
}
