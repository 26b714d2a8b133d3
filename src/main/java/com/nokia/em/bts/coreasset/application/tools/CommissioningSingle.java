/*
 * Gives the commissioning tools blocking steps. Each step starts an asynchronous scenario or
 * registers a listener, then parks the calling thread on the listener's monitor until a callback
 * calls notify or the wait runs out. The shared myTimeouted flag is set true before each wait and
 * cleared by the callback, so afterwards it tells whether the step ended in time. Because every
 * step shares that flag, only one step may run at a time on an instance. getAddress supplies the
 * site for messages and reconnects.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.commissioning.CommissioningAdapter;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.connection.ConnectionInfoAdapter;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferAdapter;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.util.Map;

/**
 * Base of the tools that send a commissioning file to a site and activate it.
 */
public abstract class CommissioningSingle extends ToolBase
{
	private static final String ARG_WAITFORRESET = "waitforreset";
	/**
	 * Five minutes in milliseconds, the limit for waitForReset; the other steps wait myTimeout
	 * instead.
	 */
	private static final int RESET_WAIT_TIME = 5 * 60 * 1000;

	/**
	 * Stays true after a step only when its wait ran out without a callback.
	 */
	protected boolean myTimeouted = false;
	/**
	 * True when the waitforreset argument is present, whatever its value.
	 */
	protected boolean myWaitForReset = false;

	protected abstract String getAddress();

	@Override
	protected String getDefaultConnectionType() {
		// Sending and activating a file change the site, so these tools ask for a write connection
		// by default.
		return CONNECTION_TYPE_WRITE;
	}

	@Override
	protected void parseCommonParamsFrom(PCmdLineParams params) {
		super.parseCommonParamsFrom(params);
		myWaitForReset = params.isDefined(ARG_WAITFORRESET);
	}

	/**
	 * The local name of a commissioning file made for a site: SCFC_id.xml for LTE, SCF_id.xml
	 * otherwise.
	 */
	protected String createSCFFileName(boolean isLTE, int siteId) {
		return (isLTE ? "SCFC_" : "SCF_") + siteId + ".xml";
	}

	/**
	 * Sends the file and waits for the transfer to end; a transfer that does not end in time sets
	 * myTimeouted.
	 */
	protected void sendSCF(String path, ScenarioManagerImpl scenarioManager, int fileType, final CommissioningResults result) {
		// Every transfer callback ends in finish, which records the outcome and wakes the waiting
		// thread.
		FileTransferAdapter listener = new FileTransferAdapter() {
			@Override
			public void fileSetTransferCompleted(String fileId) {
				finish(true, "Sent", ExitCode.COMMON_OK);
			}

			@Override
			public void fileSetTransferFailed(int reason) {
				finish(false, "Sending failed (" + getFailReasonText(reason) + ")", ExitCode.COMMISSIONING_SCF_SEND_FAILED);
			}

			@Override
			public void fileSetTransferRejected(int reason) {
				finish(false, "Rejected (" + getFailReasonText(reason) + ")", ExitCode.COMMISSIONING_SCF_REJECTED);
			}

			private void finish(boolean ok, String feedback, int exitCode) {
				// Here this is the listener, the same monitor the caller waits on, so notify wakes
				// that caller.
				synchronized (this) {
					result.setCommissioningOK(ok);
					result.setOK(ok);
					result.setFeedback(feedback);
					result.setExitCode(exitCode);
					myTimeouted = false;
					notify();
				}
			}
		};
		// The lock is held while the scenario starts, so a callback on another thread blocks until
		// wait releases the monitor and cannot notify before the wait begins.
		synchronized (listener) {
			myTimeouted = true;
			Console.info("Sending configuration to " + getAddress());
			scenarioManager.getSendFileToBTSScenario(listener, path, fileType).execute();
			try {
				listener.wait(myTimeout);
			} catch (InterruptedException e) {
			}
		}
		// On a timeout the result is left unchanged, because only a callback writes it.
		if (myTimeouted) {
			Console.error("Sending configuration timeout with " + getAddress());
		} else if (!result.isCommissioningOK()) {
			Console.error("Failed to send configuration to " + getAddress() + ": " + result.getFeedback());
		}
	}

	/**
	 * Activates the sent file; a failure sets exit code 28 with the reason as feedback.
	 */
	protected void activate(final CommissioningResults result, ScenarioManagerImpl scenarioManager, int fileType) {
		CommissioningAdapter listener = new CommissioningAdapter() {
			@Override
			public void commissioningActivated() {
				// Success only clears the flag and leaves the result untouched.
				synchronized (this) {
					myTimeouted = false;
					notify();
				}
			}

			@Override
			public void activationFailed(int reason) {
				synchronized (this) {
					result.setOK(false);
					result.setFeedback("Activation failed (" + getFailReasonText(reason) + ")");
					result.setExitCode(ExitCode.COMMISSIONING_SCF_ACTIVATION_FAILED);
					myTimeouted = false;
					notify();
				}
			}
		};
		synchronized (listener) {
			myTimeouted = true;
			scenarioManager.getActivateFileScenario(listener, fileType).execute();
			try {
				listener.wait(myTimeout);
			} catch (InterruptedException e) {
			}
		}
		if (myTimeouted) {
			Console.error("Activating configuration timeout with " + getAddress());
		} else if (result.getExitCode() == 0) {
			Console.info("Configuration activated in " + getAddress());
		} else {
			Console.error(result.getFeedback() + " in " + getAddress());
		}
	}

	/**
	 * Waits for the site to drop the connection as it resets; myTimeouted tells if it did not.
	 */
	protected void waitForReset(ConnectionInformation connectionInfo) {
		ConnectionInfoAdapter listener = new ConnectionInfoAdapter() {
			@Override
			public void btsDisconnected() {
				synchronized (this) {
					myTimeouted = false;
					notify();
				}
			}
		};
		// The listener is added before the wait and removed after it, however the wait ends.
		connectionInfo.getConnection().addConnectionInfoListener(listener);
		Console.info("Waiting for reset in " + getAddress());
		// No result is written here; the caller reads myTimeouted, which stays true if no
		// disconnect came within five minutes.
		synchronized (listener) {
			myTimeouted = true;
			try {
				listener.wait(RESET_WAIT_TIME);
			} catch (InterruptedException e) {
			}
		}
		connectionInfo.getConnection().removeConnectionInfoListener(listener);
	}

	protected BTSConnection reconnect(String username, String password, Map<String, String> credentials) {
		ConnectionInformation connectionInfo;
		// Post-increment allows up to RETRY_COUNT + 1 attempts: with RETRY_COUNT 2, count goes 0,
		// 1, 2 and the third failure ends the loop. The last connection is returned even when it
		// is not connected.
		int count = 0;
		do {
			connectionInfo = connect(getAddress(), username, password, credentials);
		} while (!connectionInfo.isConnected() && count++ < RETRY_COUNT);
		return connectionInfo.getConnection();
	}
}
