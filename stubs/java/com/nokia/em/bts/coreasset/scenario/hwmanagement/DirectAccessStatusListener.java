/* Stand-in for the outside BTS framework: hears the change of the site's direct access. */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

public interface DirectAccessStatusListener
{
	void statusChanged();

	void statusChangeFailed(int reason);
}
