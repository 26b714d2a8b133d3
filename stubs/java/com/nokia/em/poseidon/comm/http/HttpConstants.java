/* Stand-in for the outside Poseidon framework: HTTP constants. */
package com.nokia.em.poseidon.comm.http;

public final class HttpConstants
{
	private HttpConstants() {
	}

	public enum Authentication {
		AUTHENTICATION_NONE, AUTHENTICATION_BASIC
	}
}
