package com.nokia.em.bts.coreasset.application.tools;

/**
 * What a whole tool run returns: its short result and exit code.
 */
public class BatchOperationResult extends OperationResult
{
	private String myShortResult;

	/**
	 * Only the exit code is set; isOK stays true whatever the code.
	 */
	public BatchOperationResult(String shortResult, int exitCode) {
		myShortResult = shortResult;
		setExitCode(exitCode);
	}

	public String getShortResult() {
		return myShortResult;
	}
}
