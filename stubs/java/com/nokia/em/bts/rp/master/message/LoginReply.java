/* Stand-in for the outside BTS framework: the answer to a login. A granted login carries the
 * user's profile; a denied one its reason and the connection that holds write access. */
package com.nokia.em.bts.rp.master.message;

public class LoginReply extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	private final boolean myGranted;
	private final int myReason;
	private final LoginUserProfile myProfile;
	private final ActiveConnection myActiveConnection;

	public LoginReply(int sequenceNumber, boolean granted, int reason, LoginUserProfile profile, ActiveConnection activeConnection) {
		super(sequenceNumber);
		myGranted = granted;
		myReason = reason;
		myProfile = profile;
		myActiveConnection = activeConnection;
	}

	public boolean isGranted() {
		return myGranted;
	}

	public int getReason() {
		return myReason;
	}

	public LoginUserProfile getProfile() {
		return myProfile;
	}

	public ActiveConnection getActiveConnection() {
		return myActiveConnection;
	}
}
