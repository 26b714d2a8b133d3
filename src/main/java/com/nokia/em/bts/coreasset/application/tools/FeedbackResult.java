package com.nokia.em.bts.coreasset.application.tools;

/**
 * Result that carries a feedback text for the summary table.
 */
public class FeedbackResult extends OperationResult
{
	/**
	 * Empty by default, which FeedbackImpl shows as OK while the result is OK.
	 */
	private String myFeedback = "";

	public FeedbackResult() {
	}

	public FeedbackResult(String address) {
		setAddress(address);
	}

	public String getFeedback() {
		return myFeedback;
	}

	public void setFeedback(String feedback) {
		myFeedback = feedback;
	}
}
