/* Stand-in for the outside BTS framework: a listener of a rollback to the passive SW that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

public class SWRollbackAdapter implements SWRollbackListener
{
	public void rollbackSuccessful() {
	}

	public void rollbackFailed(int reason) {
	}

	public void rollbackFailed(int reason, String error) {
	}

	public void rollbackRejected(int reason) {
	}
}
