/* Stand-in for the outside BTS framework: a FileTransferListener that ignores every phase. */
package com.nokia.em.bts.rp.master.filetransfer;

public class FileTransferAdapter implements FileTransferListener
{
	public void fileSetTransferStarted() {
	}

	public void fileSetTransferCompleted(String fileId) {
	}

	public void fileSetTransferFailed(int reason) {
	}

	public void fileSetTransferFailed(int reason, String errorText) {
	}

	public void fileSetTransferRejected(int reason) {
	}

	public void fileSetTransferCancelled() {
	}

	public void fileSetTransferCancellingFailed(int reason) {
	}

	public void fileTransferStarted(String fileId, long size) {
	}

	public void fileTransferUpdated(String fileId, float percentage) {
	}

	public void fileTransferSucceeded(String fileId) {
	}

	public void fileTransferFailed(String fileId) {
	}
}
