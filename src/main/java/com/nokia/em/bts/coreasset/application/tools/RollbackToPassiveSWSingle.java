/*
 * Rolls one base station back to its passive software and fills a FeedbackResult with the outcome.
 * It reuses the connection it is given or opens its own, then runs two asynchronous scenarios in
 * turn: reading the software version file to learn the passive version, and then the rollback
 * itself. After starting each scenario, run waits on a shared lock object. A listener callback
 * sets a volatile finished flag and cancels the timeout task, which wakes the waiter. If the timer
 * fires first, it sets myIsTimeOut and a timeout exit code instead. reset clears the three flags
 * between runs.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.application.util.SwVersion;
import com.nokia.em.bts.coreasset.application.util.SwVersionFileParser;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.scenario.ScenarioManager;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.SWRollbackAdapter;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferAdapter;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class RollbackToPassiveSWSingle extends ToolBase
{
	private String myAddress;
	private String myPassiveVersion;
	/**
	 * Written by TimeOutTask while it holds the lock, and read by run after its wait returns.
	 */
	private boolean myIsTimeOut = false;
	private TimeOutTask myTimeOutTask;
	/**
	 * A daemon timer thread, so a timeout task that is still pending does not keep the JVM
	 * running.
	 */
	private Timer myTimer = new Timer(true);
	/**
	 * These flags are volatile because listener callbacks set them on scenario threads and run
	 * reads them.
	 */
	private volatile boolean myGetSWFileFinished = false;
	private volatile boolean myRollbackFinished = false;

	public OperationResult run(ConnectionInformation connectionInformation, BTSInformation btsInfo, PCmdLineParams params)
	{
		// 600000 ms is ten minutes, and each of the two waits below gets its own ten minutes.
		myTimeout = 600000;
		ConnectionInformation connectionInfo = connectionInformation;

		parseCommonParamsFrom(params);
		myAddress = btsInfo.getBTSAddress();
		String username = btsInfo.getUserName();
		String password = btsInfo.getPassword();
		Map<String, String> overridenProperties = getCredentialsFrom(params);
		FeedbackResult result = new FeedbackResult(myAddress);
		boolean disconnect = false;

		if (connectionInfo == null)
		{
			// BTS is not connected, we have to do it ourselves
			connectionInfo = connect(myAddress, username, password, overridenProperties);
			// Marks the connection as opened here; the flag is passed to disconnect at the end of
			// the connected branch.
			disconnect = true;
		}

		if (connectionInfo.isConnected())
		{
			// If site info is not available, read it from the HW
			Site site = connectionInfo.getSite();
			if (site == null)
			{
				site = buildHWModel(connectionInfo.getConnection());
			}
			result.setOperationalState(getOperationalStateText(site));

			ScenarioManager scenarioManager = new ScenarioManagerImpl(connectionInfo.getConnection());

			FileTransferAdapter swFileListener = new SWVersionFileTransferListenerImpl();
			Object lockObject = new Object();
			// The timeout is scheduled before execute, so a callback that arrives at once finds a
			// task to cancel.
			scheduleTimeoutTask(lockObject, result, myTimeout);
			scenarioManager.getSWVersionScenario(swFileListener).execute();

			synchronized (lockObject)
			{
				// The flag is checked while the lock is held. If the callback already finished,
				// the wait is skipped. Otherwise the callback's notify needs this lock, so it
				// cannot arrive before wait releases it, and the wake-up is not lost.
				if(!myGetSWFileFinished)
				{
					waitForExecute(lockObject);
				}
			}

			// The rollback runs only if the version step did not time out and found a passive
			// version. A failed transfer or an empty version leads to the failure branch. On a
			// timeout, the task has already set COMMON_TIMEOUT, so neither branch runs.
			if (!myIsTimeOut && myPassiveVersion != null)
			{
				// This replaces the task cancelled by the first callback and gives the rollback a
				// fresh timeout.
				scheduleTimeoutTask(lockObject, result, myTimeout);
				scenarioManager.getSWRollbackScenario(new SWRollbackListenerImpl(result)).execute();

				synchronized (lockObject)
				{
					if (!myRollbackFinished)
					{
						waitForExecute(lockObject);
					}
				}
			}
			else if (!myIsTimeOut)
			{
				result.setFeedback("Failed");
				result.setOK(false);
				result.setExitCode(ExitCode.ROLLBACK_TO_PASSIVE_SW_FAILED);
			}

			disconnect(connectionInfo, disconnect);
		}
		else
		{
			createUnconnectedResult(result, connectionInfo);
		}

		return result;
	}

	protected void reset()
	{
		myIsTimeOut = false;
		myGetSWFileFinished = false;
		myRollbackFinished = false;
	}

	/**
	 * Blocks until notifyAll comes from notifyLock or from TimeOutTask. It then logs the wait in
	 * whole seconds, so 2500 ms logs 2. An interrupt is only logged, and run carries on to check
	 * the flags.
	 */
	private void waitForExecute(Object lockObject)
	{
		try {
			synchronized (lockObject) 
			{
				long start = System.currentTimeMillis();
				lockObject.wait();
				Logger.getLogger(getClass()).info("Wait for the response for "+((System.currentTimeMillis() - start)/1000)+" seconds.");
			}
		} catch (InterruptedException e) {
			Logger.getLogger(getClass()).error(e.getMessage());
		}
	}

	protected String getDefaultConnectionType() 
	{
		return "write";
	}

	/**
	 * Cancelling the previous task first keeps an older task from firing during the next wait.
	 */
	private synchronized void scheduleTimeoutTask(Object lock, FeedbackResult result, long milSec)
	{
		if (myTimeOutTask != null)
		{
			myTimeOutTask.cancel();
		}
		myTimeOutTask = new TimeOutTask(lock, result);
		myTimer.schedule(myTimeOutTask, milSec);
	}

	private synchronized void cancelTimeoutTask()
	{
		// Cancel alone would not wake run, so notifyLock is also called to release the waiting
		// thread.
		if (myTimeOutTask != null)
		{
			myTimeOutTask.cancel();
			myTimeOutTask.notifyLock();
		}
	}

	private final class TimeOutTask extends TimerTask
	{
		private Object lock;
		private FeedbackResult result;

		public TimeOutTask(Object lock, FeedbackResult result)
		{
			this.lock = lock;
			this.result = result;
		}

		public void notifyLock()
		{
			synchronized (lock)
			{
				lock.notifyAll();
			}
		}

		@Override
		public void run()
		{
			// The flag and the result are updated under the lock, so the waiter cannot resume
			// before both are set, even though notifyAll comes first.
			synchronized (lock)
			{
				Console.error("Time out");
				myIsTimeOut = true;
				lock.notifyAll();
				result.setOK(false);
				result.setExitCode(ExitCode.COMMON_TIMEOUT);
			}
		}
	}

	private class SWVersionFileTransferListenerImpl extends FileTransferAdapter
	{
		@Override
		public void fileTransferSucceeded(String strFileId)
		{
			File swFile = new File(strFileId);
			SwVersion swVersion = null;
			try
			{
				swVersion = SwVersionFileParser.parseSwVersionFile(swFile);

				// A null or empty passive version leaves myPassiveVersion unset, so run reports
				// the rollback as failed.
				if (swVersion.getPassiveSwVersion() != null && !swVersion.getPassiveSwVersion().isEmpty())
				{
					myPassiveVersion = swVersion.getPassiveSwVersion();
					Console.info("The Passive Version is: " + myPassiveVersion);
				}
				else
				{
					Console.error("Failed to get Passive version.");
				}
			}
			catch (Exception e)
			{
				Console.error("Failed to get Passive version.");
			}
			// Set even after a parse failure, so run stops waiting and takes the failure branch.
			// It is set before the notify, so the waiter sees it.
			myGetSWFileFinished=true;
			cancelTimeoutTask();
		}

		@Override
		public void fileTransferFailed(String strFileId)
		{
			Console.error("Failed to get Passive version.");
			myGetSWFileFinished=true;
			cancelTimeoutTask();
		}
	}

	private class SWRollbackListenerImpl extends SWRollbackAdapter
	{
		private FeedbackResult result;

		public SWRollbackListenerImpl(FeedbackResult result)
		{
			this.result = result;
		}

		@Override
		public void rollbackSuccessful() 
		{
			result.setFeedback("Successful");
			result.setOK(true);
			myRollbackFinished=true;
			cancelTimeoutTask();
			Console.info("SW rollback to " + myPassiveVersion + " successfully");
		}

		@Override
		public void rollbackFailed(int reason) 
		{
			result.setFeedback("Failed");
			result.setOK(false);
			result.setExitCode(ExitCode.ROLLBACK_TO_PASSIVE_SW_FAILED);
			myRollbackFinished=true;
			cancelTimeoutTask();
			Console.error("SW rollback to " + myPassiveVersion + " failed with reason: " + getFailReasonText(reason));
		}
		@Override
		public void rollbackFailed(int reason, String error) 
		{
			result.setFeedback("Failed");
			result.setOK(false);
			result.setExitCode(ExitCode.ROLLBACK_TO_PASSIVE_SW_FAILED);
			myRollbackFinished=true;
			cancelTimeoutTask();
			Console.error("SW rollback to " + myPassiveVersion + " failed with reason: " + getFailReasonText(reason) + ": " + error);
		}

		@Override
		public void rollbackRejected(int nackReason)
		{
			result.setFeedback("Rejected by BTS");
			result.setOK(false);
			result.setExitCode(ExitCode.ROLLBACK_TO_PASSIVE_SW_FAILED);
			myRollbackFinished=true;
			cancelTimeoutTask();
			Console.error("SW rollback to " + myPassiveVersion + " rejected by BTS with reason:" + getFailReasonText(nackReason));
		}
	}
}
