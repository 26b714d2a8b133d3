/* Stand-in for the outside BTS framework: a HandShakeListener that ignores the hand-shake. */
package com.nokia.em.bts.rp.master.connection;

public class HandShakeAdapter implements HandShakeListener
{
	public void authorisationRequired(boolean required) {
	}
}
