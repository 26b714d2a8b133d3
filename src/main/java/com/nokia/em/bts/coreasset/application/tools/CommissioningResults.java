package com.nokia.em.bts.coreasset.application.tools;

/**
 * Result of sending and activating a commissioning file.
 */
public class CommissioningResults extends FeedbackResult
{
	/**
	 * Only sendSCF sets this; a failed activation clears isOK but leaves this flag as it was.
	 */
	private boolean myCommissioningOK = false;

	public CommissioningResults(String address) {
		super(address);
	}

	public boolean isCommissioningOK() {
		return myCommissioningOK;
	}

	public void setCommissioningOK(boolean b) {
		myCommissioningOK = b;
	}
}
