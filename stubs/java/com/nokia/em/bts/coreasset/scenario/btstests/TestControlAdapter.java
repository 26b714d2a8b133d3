/* Stand-in for the outside BTS framework: a listener of the site's active tests that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.btstests;

import java.util.Vector;

public class TestControlAdapter implements TestControlListener
{
	public void activeTestsReceived(Vector activeTests) {
	}

	public void activeTestsReceiveFailed(int reason) {
	}
}
