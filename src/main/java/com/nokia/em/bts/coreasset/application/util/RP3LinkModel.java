package com.nokia.em.bts.coreasset.application.util;

/**
 * A radio unit's place on the RP3 links: link master (FSM) number, FSP number (0 when the link
 * starts at the FSM itself), link master RP3 interface and position in the chain.
 */
public class RP3LinkModel implements Comparable<RP3LinkModel>
{
	private int myFSMNumber;
	private int myFSPNumber;
	private int myInterfaceNumber;
	private int myPositionInChain;

	/**
	 * All four parts stay 0, so the comparable number is 0.
	 */
	public RP3LinkModel() {
	}

	public RP3LinkModel(int fsmNumber, int fspNumber, int interfaceNumber, int positionInChain) {
		myFSMNumber = fsmNumber;
		myFSPNumber = fspNumber;
		myInterfaceNumber = interfaceNumber;
		myPositionInChain = positionInChain;
	}

	public int getFSMNumber() {
		return myFSMNumber;
	}

	public int getFSPNumber() {
		return myFSPNumber;
	}

	public int getInterfaceNumber() {
		return myInterfaceNumber;
	}

	/**
	 * Orders by FSM, then FSP, interface and position, each taking two decimal digits.
	 */
	public int getComparableNumber() {
		// Each part must stay within 0 to 99 to keep its two digits; FSM 1, FSP 0, interface 3,
		// position 2 gives 1000302.
		return ((myFSMNumber * 100 + myFSPNumber) * 100 + myInterfaceNumber) * 100 + myPositionInChain;
	}

	public boolean isSamePosition(RP3LinkModel other) {
		return other != null && getComparableNumber() == other.getComparableNumber();
	}

	@Override
	public int compareTo(RP3LinkModel other) {
		// Zero exactly when isSamePosition holds; a null other throws.
		return getComparableNumber() - other.getComparableNumber();
	}
}
