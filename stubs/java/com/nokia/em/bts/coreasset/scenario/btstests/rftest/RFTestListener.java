/* Stand-in for the outside BTS framework: hears the phases of an RF test. */
package com.nokia.em.bts.coreasset.scenario.btstests.rftest;

public interface RFTestListener
{
	enum TestInfo {
		RFSCANNING
	}

	enum StartFailure {
		BUSY, INVALID_PARAMETER, NOT_SUPPORTED
	}

	enum AbortFailure {
		NO_TEST, FAILED
	}

	enum TestSuccess {
		OK, UNABLE_TO_STORE_FILE, UNABLE_TO_GENERATE_FILE, UNABLE_TO_EXECUTE, TELECOM_NOT_RESPONDING, TELECOM_NOT_RELEASED, UNKNOWN
	}

	void started();

	void startFailed(StartFailure failReason);

	void fileTransferStarted();

	void fileReceived(String filename, String path);

	void fileTransferFailed(String filename);

	void aborted();

	void abortFailed(AbortFailure failReason);

	void timeout();

	void completed(TestSuccess success);
}
