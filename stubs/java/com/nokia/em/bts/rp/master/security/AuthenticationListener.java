/* Stand-in for the outside BTS framework: hears how a login ended. */
package com.nokia.em.bts.rp.master.security;

public interface AuthenticationListener
{
	void loginGranted();

	void loginDenied(int reason);

	void loginFailed();
}
