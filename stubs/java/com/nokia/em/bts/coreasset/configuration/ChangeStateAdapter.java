/* Stand-in for the outside BTS framework: a listener of a block or unblock of a site, unit or cell that ignores every callback. */
package com.nokia.em.bts.coreasset.configuration;

public class ChangeStateAdapter
{
	public void stateChangeCompleted() {
	}

	public void stateChangeFailed(int reason) {
	}

	public void stateChangeRequestDenied(int reason) {
	}
}
