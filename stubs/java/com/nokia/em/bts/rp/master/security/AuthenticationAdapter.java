/* Stand-in for the outside BTS framework: an AuthenticationListener that ignores the outcome. */
package com.nokia.em.bts.rp.master.security;

public class AuthenticationAdapter implements AuthenticationListener
{
	public void loginGranted() {
	}

	public void loginDenied(int reason) {
	}

	public void loginFailed() {
	}
}
