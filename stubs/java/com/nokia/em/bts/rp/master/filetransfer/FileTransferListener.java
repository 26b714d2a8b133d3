/* Stand-in for the outside BTS framework: hears the phases of a file set transfer. */
package com.nokia.em.bts.rp.master.filetransfer;

public interface FileTransferListener
{
	void fileSetTransferStarted();

	void fileSetTransferCompleted(String fileId);

	void fileSetTransferFailed(int reason);

	void fileSetTransferFailed(int reason, String errorText);

	void fileSetTransferRejected(int reason);

	void fileSetTransferCancelled();

	void fileSetTransferCancellingFailed(int reason);

	void fileTransferStarted(String fileId, long size);

	void fileTransferUpdated(String fileId, float percentage);

	void fileTransferSucceeded(String fileId);

	void fileTransferFailed(String fileId);
}
