/* Stand-in for the outside BTS framework: a listener of a test started and stopped that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.btstests;

public class TestAdapter implements TestListener
{
	public void testModelStarted(String testModel, int cellId, int successCode) {
	}

	public void testAborted(int cellId, int successCode) {
	}
}
