/* Stand-in for the outside BTS framework: hears the site's active tests. */
package com.nokia.em.bts.coreasset.scenario.btstests;

import java.util.Vector;

public interface TestControlListener
{
	void activeTestsReceived(Vector activeTests);

	void activeTestsReceiveFailed(int reason);
}
