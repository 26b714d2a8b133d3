/* Stand-in for the outside BTS framework: a test running on a site. */
package com.nokia.em.bts.coreasset.scenario.btstests;

import java.io.Serializable;

public class BtsTest implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String myTestType;
	private final int mySequenceNumber;
	private final boolean myOwned;

	public BtsTest(String testType, int sequenceNumber, boolean owned) {
		myTestType = testType;
		mySequenceNumber = sequenceNumber;
		myOwned = owned;
	}

	public String getTestType() {
		return myTestType;
	}

	public int getSequenceNumber() {
		return mySequenceNumber;
	}

	public boolean isOwned() {
		return myOwned;
	}
}
