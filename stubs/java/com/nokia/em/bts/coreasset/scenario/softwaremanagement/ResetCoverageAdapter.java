/* Stand-in for the outside BTS framework: a listener of what reset a SW update needs that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

public class ResetCoverageAdapter implements ResetCoverageListener
{
	public void resetting(int resetCoverage) {
	}
}
