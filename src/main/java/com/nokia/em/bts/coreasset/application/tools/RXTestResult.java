/*
 * Holds one immutable RX report: its time, status, cell id, throughput percentage, and bit and
 * block counters. The constructor sets them once and getters read them back. TestModelImpl turns
 * each report into a row of its RX table.
 */
package com.nokia.em.bts.coreasset.application.tools;

import java.util.Date;

/**
 * One RX (uplink throughput/BER) report of a test model run.
 */
public class RXTestResult
{
	private Date myTime;
	private String myStatus;
	private int myLcrId;
	/**
	 * Printed with String.valueOf, so the table shows the float's default text form.
	 */
	private float myThroughputPercentage;
	/**
	 * The four counters are long and are printed as plain numbers.
	 */
	private long myReceivedBits;
	private long myDefectedBits;
	private long myReceivedBlocks;
	private long myUnreceivedBlocks;

	public RXTestResult(Date time, String status, int lcrId, float throughputPercentage, long receivedBits,
			long defectedBits, long receivedBlocks, long unreceivedBlocks) {
		myTime = time;
		myStatus = status;
		myLcrId = lcrId;
		myThroughputPercentage = throughputPercentage;
		myReceivedBits = receivedBits;
		myDefectedBits = defectedBits;
		myReceivedBlocks = receivedBlocks;
		myUnreceivedBlocks = unreceivedBlocks;
	}

	public Date getTime() {
		return myTime;
	}

	public String getStatus() {
		return myStatus;
	}

	public int getLcrId() {
		return myLcrId;
	}

	public float getThroughputPercentage() {
		return myThroughputPercentage;
	}

	public long getReceivedBits() {
		return myReceivedBits;
	}

	public long getDefectedBits() {
		return myDefectedBits;
	}

	public long getReceivedBlocks() {
		return myReceivedBlocks;
	}

	public long getUnreceivedBlocks() {
		return myUnreceivedBlocks;
	}
}
