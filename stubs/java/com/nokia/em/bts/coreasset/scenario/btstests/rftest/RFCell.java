/* Stand-in for the outside BTS framework: a cell an RF test captures. */
package com.nokia.em.bts.coreasset.scenario.btstests.rftest;

import java.io.Serializable;

public class RFCell implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int myLcrId;

	public RFCell(int lcrId) {
		myLcrId = lcrId;
	}

	public int getLcrId() {
		return myLcrId;
	}
}
