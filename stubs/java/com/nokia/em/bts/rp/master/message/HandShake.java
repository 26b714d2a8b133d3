/* Stand-in for the outside BTS framework: the base station's first message on a new connection,
 * telling whether a login is required. */
package com.nokia.em.bts.rp.master.message;

public class HandShake extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	private final boolean myAuthorisationRequired;

	public HandShake(boolean authorisationRequired) {
		super(0);
		myAuthorisationRequired = authorisationRequired;
	}

	public boolean isAuthorisationRequired() {
		return myAuthorisationRequired;
	}
}
