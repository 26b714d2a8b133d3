/*
 * Extends the feedback result with test model data: the RX reports with the site's frequency and
 * RB offset, and a TX test that may be absent. TestModelImpl reads these to fill its RX and TX
 * tables.
 */
package com.nokia.em.bts.coreasset.application.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a test model run: the RX reports, or the TX test that ran.
 */
public class TestModelResult extends FeedbackResult
{
	/**
	 * Starts empty, so a TX-only run adds no RX rows; setRXResults stores the given list itself.
	 */
	private List<RXTestResult> myRXResults = new ArrayList<RXTestResult>();
	private String myOffset;
	private int myFrequency;
	/**
	 * Null until setTXResult is called; TestModelImpl adds a TX row only when it is set.
	 */
	private TXTestResult myTXResult;

	public TestModelResult(String address) {
		super(address);
	}

	public void setRXResults(List<RXTestResult> results) {
		myRXResults = results;
	}

	public void setOffset(String offset) {
		myOffset = offset;
	}

	public void setFrequency(int frequency) {
		myFrequency = frequency;
	}

	public void setTXResult(TXTestResult result) {
		myTXResult = result;
	}

	public List<RXTestResult> getRXResults() {
		return myRXResults;
	}

	public String getOffset() {
		return myOffset;
	}

	public int getFrequency() {
		return myFrequency;
	}

	public TXTestResult getTXResult() {
		return myTXResult;
	}
}
