/* Stand-in for the outside BTS framework: sends the login and tells the listener the outcome from
 * another thread: granted, denied with the site's reason, or failed when no answer came. */
package com.nokia.em.bts.rp.master.security;

import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.message.ActiveConnection;
import com.nokia.em.bts.rp.master.message.BTSMessage;
import com.nokia.em.bts.rp.master.message.LoginReply;
import com.nokia.em.bts.rp.master.message.LoginRequest;
import com.nokia.em.bts.rp.master.message.LoginUserProfile;

public class AuthenticationManagerImpl implements AuthenticationManager
{
	private static final long LOGIN_TIMEOUT = 30 * 1000;

	private final BTSConnection myConnection;
	private volatile LoginUserProfile myUserProfile;
	private volatile ActiveConnection myActiveConnection;

	public AuthenticationManagerImpl(BTSConnection connection) {
		myConnection = connection;
	}

	@Override
	public void logIn(AuthenticationListener listener, String userName, char[] password) {
		logIn(listener, userName, password, false);
	}

	@Override
	public void logIn(final AuthenticationListener listener, String userName, char[] password, boolean readOnly) {
		final int seq = myConnection.createScenario();
		myConnection.sendToBTS(new LoginRequest(seq, userName, password, readOnly));
		Thread t = new Thread("login") {
			@Override
			public void run() {
				BTSMessage answer = myConnection.receiveFromBTS(seq, LOGIN_TIMEOUT);
				myConnection.deleteScenario(seq);
				if (answer instanceof LoginReply) {
					LoginReply reply = (LoginReply) answer;
					myUserProfile = reply.getProfile();
					myActiveConnection = reply.getActiveConnection();
					if (reply.isGranted()) {
						listener.loginGranted();
					} else {
						listener.loginDenied(reply.getReason());
					}
				} else {
					listener.loginFailed();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	@Override
	public LoginUserProfile getUserProfile() {
		return myUserProfile;
	}

	@Override
	public ActiveConnection getActiveConnection() {
		return myActiveConnection;
	}
}
