/* Stand-in for the outside BTS framework: hears a rollback to the passive SW. */
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

public interface SWRollbackListener
{
	void rollbackSuccessful();

	void rollbackFailed(int reason);

	void rollbackFailed(int reason, String error);

	void rollbackRejected(int reason);
}
