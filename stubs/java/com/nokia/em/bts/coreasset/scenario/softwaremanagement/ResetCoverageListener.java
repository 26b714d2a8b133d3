/* Stand-in for the outside BTS framework: hears what reset a SW update needs. */
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

public interface ResetCoverageListener
{
	void resetting(int resetCoverage);
}
