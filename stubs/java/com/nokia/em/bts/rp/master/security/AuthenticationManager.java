/* Stand-in for the outside BTS framework: logs in to a site over its connection. */
package com.nokia.em.bts.rp.master.security;

import com.nokia.em.bts.rp.master.message.ActiveConnection;
import com.nokia.em.bts.rp.master.message.LoginUserProfile;

public interface AuthenticationManager
{
	void logIn(AuthenticationListener listener, String userName, char[] password);

	void logIn(AuthenticationListener listener, String userName, char[] password, boolean readOnly);

	/** The profile of the user after a granted login, or after a denial that sent one. */
	LoginUserProfile getUserProfile();

	/** The connection holding write access, as the site told it with a denial. */
	ActiveConnection getActiveConnection();
}
