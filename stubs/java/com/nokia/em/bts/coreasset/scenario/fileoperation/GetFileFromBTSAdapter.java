/* Stand-in for the outside BTS framework: a listener of a file fetched from the site that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

public class GetFileFromBTSAdapter implements GetFileFromBTSListener
{
	public void fileTransferSucceeded(String tempFileName, String originalFileName) {
	}

	public void fileTransferSucceeded(String tempFileName, String originalFileName, int failReason) {
	}

	public void filesetTransferFailed(int failReason) {
	}

	public void fileTransferFailed(String originalFileName) {
	}
}
