/* Stand-in for the outside BTS framework: hears the reset of a module. */
package com.nokia.em.bts.coreasset.scenario.gpsmanagement;

public interface ResetModuleListener
{
	void moduleReseted();

	void resetFailed(int reason);
}
