/* Stand-in for the outside BTS framework: hears a test started and stopped. */
package com.nokia.em.bts.coreasset.scenario.btstests;

public interface TestListener
{
	void testModelStarted(String testModel, int cellId, int successCode);

	void testAborted(int cellId, int successCode);
}
