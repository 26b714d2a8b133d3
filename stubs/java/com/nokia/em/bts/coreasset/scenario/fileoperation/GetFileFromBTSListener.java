/* Stand-in for the outside BTS framework: hears a file fetched from the site. */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

public interface GetFileFromBTSListener
{
	void fileTransferSucceeded(String tempFileName, String originalFileName);

	void fileTransferSucceeded(String tempFileName, String originalFileName, int failReason);

	void filesetTransferFailed(int failReason);

	void fileTransferFailed(String originalFileName);
}
