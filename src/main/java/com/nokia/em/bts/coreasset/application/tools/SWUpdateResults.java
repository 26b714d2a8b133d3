package com.nokia.em.bts.coreasset.application.tools;

/**
 * Result of a SW update of one site: whether the update went through and whether the site was
 * reset, each with a feedback text for the summary table.
 */
public class SWUpdateResults extends OperationResult
{
	/**
	 * Starts true, so an update counts as OK until it is set false or given a feedback text.
	 */
	private boolean myUpdateOK = true;
	private String myUpdateFeedback = "";
	private boolean myUptodate = false;
	private boolean myReset = false;
	private String myResetFeedback = "";

	public SWUpdateResults(String address) {
		setAddress(address);
	}

	/** False also when a feedback text tells why the update did not run. */
	public boolean isUpdateOK() {
		return myUpdateOK && myUpdateFeedback.isEmpty();
	}

	public void setUpdateOK(boolean b) {
		// Also sets the overall OK flag, so a later setOK call overrides it.
		myUpdateOK = b;
		setOK(b);
	}

	public String getUpdateFeedback() {
		return myUpdateFeedback;
	}

	public void setUpdateFeedback(String feedback) {
		myUpdateFeedback = feedback;
	}

	public boolean wasUptodate() {
		return myUptodate;
	}

	public void setUptodate(boolean b) {
		myUptodate = b;
	}

	public boolean isReset() {
		return myReset;
	}

	public void setReset(boolean b) {
		myReset = b;
	}

	public String getResetFeedback() {
		return myResetFeedback;
	}

	public void setResetFeedback(String feedback) {
		myResetFeedback = feedback;
	}
}
