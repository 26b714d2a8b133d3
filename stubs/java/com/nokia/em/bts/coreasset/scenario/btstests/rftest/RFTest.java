/* Stand-in for the outside BTS framework: an RF scan of an antenna line: of one cell, or of a
 * capture type, for a capture length. */
package com.nokia.em.bts.coreasset.scenario.btstests.rftest;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class RFTest implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum CaptureType {
		RX_COMBINED, RX_COMBINED_RAW, RX_CARRIER
	}

	private final String myAntenna;
	private final List<RFCell> myCells;
	private final int myCaptureLength;
	private final CaptureType myCaptureType;

	public RFTest(String antenna, RFCell cell, int captureLength) {
		myAntenna = antenna;
		myCells = Collections.singletonList(cell);
		myCaptureLength = captureLength;
		myCaptureType = CaptureType.RX_CARRIER;
	}

	public RFTest(String antenna, int captureLength, CaptureType captureType) {
		myAntenna = antenna;
		myCells = null;
		myCaptureLength = captureLength;
		myCaptureType = captureType;
	}

	public String getAntenna() {
		return myAntenna;
	}

	public int getCaptureLength() {
		return myCaptureLength;
	}

	public CaptureType getCaptureType() {
		return myCaptureType;
	}

	/** The cells of a carrier capture; null for the other capture types. */
	public List<RFCell> getCells() {
		return myCells;
	}
}
