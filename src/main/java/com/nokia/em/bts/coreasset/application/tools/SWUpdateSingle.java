/*
 * Pushes a software package to one base station and waits for the result. run connects if no
 * connection is passed in and unpacks a zip to find the target file. It then starts an update
 * scenario and blocks on the transfer listener's monitor until a callback or the inactivity timer
 * wakes it. The shared flag myTimeouted is set true before each wait and cleared by the callback
 * that wakes it, so a flag still true afterwards means the wait timed out. After a good transfer
 * run waits for reset-coverage data and, when a reset is needed and waitforreset is given, waits
 * for the station to disconnect and then reconnects.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.ScenarioManager;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.ResetCoverageAdapter;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.ResetCoverageListener;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.connection.ConnectionInfoAdapter;
import com.nokia.em.bts.rp.master.connection.ConnectionInfoListener;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferAdapter;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;
import com.nokia.em.poseidon.util.PCmdLineParams;
import com.nokia.em.poseidon.util.file.PFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class SWUpdateSingle extends ToolBase
{
  /**
   * Bounds the reconnect loop: the first attempt plus up to four retries, so at most five connect
   * calls (the count runs 0, 1, 2, 3, then 4 fails the test).
   */
  private static final int RECONNECT_RETRY_COUNT = 4;
  private static final String FEEDBACK_UNZIP_FAILED = "Unzip failed";
  private static final String TARGET_FILENAME = "TARGET";
  private static final String FEEDBACK_CANCELLED = "Cancelled";
  private static final String ARG_TARGETBD = "targetbd";
  private static final String ARG_ACTIVATE = "activate";
  private static final String ARG_WAITFORRESET = "waitforreset";
  private static final String ARG_ABORT_SERVER = "abortserver";
  private static final String ARG_ABORT_PORT = "abortport";
  private static final String TARGETBD = "targetbd";
  private static final String ZIP_EXTENSION = ".zip";
  private static final String TOOL_TEMP_DIR = "tooltemp";


  /**
   * True means no ending event has arrived yet. It is set true before each wait and cleared by the
   * callback that calls notify, so after waking it tells a timeout from a reported event.
   */
  private boolean myTimeouted = true;
  private boolean myResetReceived = false;
  /**
   * Timer and task are replaced on each restart because a cancelled java.util.Timer or TimerTask
   * cannot be scheduled again.
   */
  private Timer myTimeoutTimer = new Timer();
  private TimeoutTask myTimeoutTask = new TimeoutTask();
  private FileTransferListener myFTPListener;
  private Scenario myScenario = null;
  private SWUpdateListener myListener = new SWUpdateAdapter();
  private boolean myResetNeeded = false;
  /**
   * IDs of files reported failed; a later success for the same ID only removes it and is not
   * counted as an update.
   */
  private List<String> myFailedFiles = new ArrayList<String>();
  private String myAddress;
  /**
   * Created lazily on the first transfer start, and only when abortserver is "on".
   */
  private SWUpdateAbortThread myAbortServerThread = null;

  public void setListener(SWUpdateListener listener)
  {
    myListener = listener;
  }


  /**
   * Restores the three flags to their starting values so an instance can be run again.
   */
  protected void reset()
  {
    myTimeouted = true;
    myResetReceived = false;
    myResetNeeded = false;
  }


  public OperationResult run(ConnectionInformation c, BTSInformation btsInformation, PCmdLineParams args)
  {
    // 20 × 60 × 1000 = 1,200,000 ms. The transfer timer uses it as an inactivity limit, and the
    // reset-coverage wait uses it as a plain limit.
    myTimeout = 20 * 60 * 1000;  // 20 min
    ConnectionInformation connectionInfo = c;
    ScenarioManager scenarioManager;
    parseCommonParamsFrom(args);
    myAddress = btsInformation.getBTSAddress();
    String username = btsInformation.getUserName();
    String password = btsInformation.getPassword();
    Map<String, String> credentials = getCredentialsFrom(args);
    final SWUpdateResults result = new SWUpdateResults(myAddress);
    boolean activate = args.isDefined(ARG_ACTIVATE);

    String swfile = args.getFirstValue(ARG_TARGETBD);
    // A missing targetbd value fails with invalid parameters before any connection is made.
    if (swfile == null)
    {
      Console.error("No valid targetBD file given");
      result.setUpdateFeedback("Invalid targetBD");
      result.setOK(false);
      result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
      return result;
    }

    boolean waitForReset = args.isDefined(ARG_WAITFORRESET);
    boolean disconnect = false;
    // A connection opened here sets disconnect, so the connection is closed at the end only when
    // this method opened it.
    if (connectionInfo == null)
    {
      connectionInfo = connect(myAddress, username, password, credentials);
      disconnect = true;
    }

    if (connectionInfo.isConnected())
    {
      final BTSConnection connection = connectionInfo.getConnection();
      myListener.connected(myAddress);

      // Get the latest site model
      Site site = connectionInfo.getSite();

      // If the site model has not been built yet, build it
      if (site == null)
      {
        site = buildHWModel(connection);
      }

      // Solve BTS operational state
      result.setOperationalState(getOperationalStateText(site));

      // A non-zip file is returned unchanged; null means the zip could not be unpacked or held no
      // targetbd file.
      File targetbd = unzipSWPackage(new File(swfile));
      if (targetbd == null)
      {
        result.setOK(false);
        result.setExitCode(ExitCode.SW_UPDATE_UNZIP_FAILED);
        result.setUpdateFeedback(FEEDBACK_UNZIP_FAILED);
        disconnect(connectionInfo, disconnect);
        myListener.unzipFailed();
        return result;
      }

      scenarioManager = new ScenarioManagerImpl(connection);

      // Inside these callbacks synchronized(this) locks this adapter, the same object run waits
      // on, so notify wakes run.
      myFTPListener = new FileTransferAdapter()
      {
        @Override
        public void fileTransferStarted(String strFileId, long fileSize)
        {
          // Starts at most one abort server per instance. A bad abortport value is ignored,
          // leaving the thread's own port.
          if (myAbortServerThread == null && args.isDefined(ARG_ABORT_SERVER) && "on".equalsIgnoreCase(args.getFirstValue(ARG_ABORT_SERVER)))
          {
            myAbortServerThread = new SWUpdateAbortThread(getCurrentInstance());

            if (args.isDefined(ARG_ABORT_PORT))
            {
              try
              {
                myAbortServerThread.setPort(Integer.parseInt(args.getFirstValue(ARG_ABORT_PORT)));
              }
              catch(Exception e)
              {
              }
            }

            // Replaces myListener with the abort thread, so all later update events go to it
            // instead of the earlier listener.
            setListener(myAbortServerThread);
            new Thread(myAbortServerThread).start();
          }
        }

        @Override
        public void fileTransferUpdated(String strFileId, float fPercentage)
        {
          // Each progress report restarts the timer, so the 20-minute limit counts silence, not
          // total transfer time.
          restartTimeoutTimer();
        }

        public void fileSetTransferCancelled()
        {
          Console.info("SW update cancelled to " + myAddress);
          myListener.updateCancelled(myAddress);
          synchronized (this)
          {
            result.setUpdateOK(false);
            result.setExitCode(ExitCode.SW_UPDATE_ABORTED);
            result.setUpdateFeedback(FEEDBACK_CANCELLED);
            myTimeouted = false;
            notify();
          }
        }

        public void fileSetTransferRejected(int intFailReason)
        {
          String s = getFailReasonText(intFailReason);
          Console.error("SW update rejected (" + s + ") to " + myAddress);
          myListener.updateFailed(myAddress, s);
          synchronized (this)
          {
            result.setUpdateOK(false);
            result.setExitCode(ExitCode.SW_UPDATE_FAILED);
            result.setUpdateFeedback(s);
            myTimeouted = false;
            notify();
          }
        }

        public void fileSetTransferCancellingFailed(int intFailReason)
        {
          String s = getFailReasonText(intFailReason);
          Console.error("SW update cancel failed (" + s + ") to " + myAddress);
          myListener.updateCancelFailed(myAddress, s);
        }

        public void fileSetTransferFailed(int intFailReason, String errorText)
        {
          String s = getFailReasonText(intFailReason);
          Console.error("SW update failed (" + s + ") to " + myAddress);
          // Now only error description is stored in the result object
          if (errorText != null)
          {
            s = errorText;
          }
          myListener.updateFailed(myAddress, s);
          synchronized (this)
          {
            result.setUpdateOK(false);
            result.setExitCode(ExitCode.SW_UPDATE_FAILED);
            result.setUpdateFeedback(s);
            myTimeouted = false;
            notify();
          }
        }

        public void fileSetTransferFailed(int intFailReason)
        {
          // This overload reports only while myTimeouted is still true, meaning no other terminal
          // event has been reported yet.
          if (myTimeouted)
          {
            String s = getFailReasonText(intFailReason);
            Console.error("SW update failed (" + s + ") to " + myAddress);
            myListener.updateFailed(myAddress, s);
            synchronized (this)
            {
              result.setUpdateOK(false);
              result.setExitCode(ExitCode.SW_UPDATE_FAILED);
              result.setUpdateFeedback(s);
              myTimeouted = false;
              notify();
            }
          }
        }

        // Completion clears the flag but leaves the result's update status as earlier events set
        // it.
        public void fileSetTransferCompleted(String strFileId)
        {
          Console.info("SW update completed to " + myAddress);
          myListener.updateFinished(myAddress);
          synchronized (this)
          {
            myTimeouted = false;
            notify();
          }
        }

        @Override
        public void fileTransferSucceeded(String strFileId)
        {
          // A success for a file that failed earlier is taken as a retry and only clears the
          // failure entry.
          if (myFailedFiles.contains(strFileId))
          {
            myFailedFiles.remove(strFileId);
          }
          else
          {
            String s = removePathFromFilename(strFileId);
            Console.info("Successfully updated " + s);
            // Each succeeded file overwrites the flag, so the last one decides; a name such as
            // "targetbd_a.xml" upper-cases to contain "TARGET" and sets it true.
            result.setUptodate(s.toUpperCase().indexOf(TARGET_FILENAME) >= 0);
            restartTimeoutTimer();
          }
        }

        @Override
        public void fileTransferFailed(String strFileId)
        {
          Console.error("Failed to update " + removePathFromFilename(strFileId));
          restartTimeoutTimer();
          myFailedFiles.add(strFileId);
        }
      };

      ResetCoverageListener resetListener = new ResetCoverageAdapter()
      {
        public void resetting(int resetCoverage)
        {
          // Coverage values 1 and 2 mark a reset as needed; any other value reports that none is
          // needed.
          if (resetCoverage == 1 ||
              resetCoverage == 2)
          {
            Console.info("Reset needed for " + myAddress);
            myResetNeeded = true;
            myListener.resetNeeded(myAddress, true);
          }
          else
          {
            Console.info("Reset not needed for " + myAddress);
            myListener.resetNeeded(myAddress, false);
          }
          // myResetReceived lets run skip its wait when this arrives before run starts waiting, so
          // no notify is lost.
          synchronized (this)
          {
            myResetReceived = true;
            myTimeouted = false;
            notify();
          }
        }
      };

      Console.info("SW update started to " + myAddress);

      // Start the update
      restartTimeoutTimer();

      // Holding this monitor across execute means callbacks on other threads cannot notify until
      // wait releases it, so their notify cannot come before the wait.
      synchronized (myFTPListener)
      {
        try
        {
          myScenario =
          scenarioManager.getSWUpdateScenario(
            myFTPListener,
            resetListener,
            targetbd.getAbsoluteFile(), activate);

          myListener.updateStarted(myAddress);
          myScenario.execute();
          // Waits with no limit; only a listener callback or TimeoutTask wakes it.
          myFTPListener.wait();
        }
        catch (Exception e)
        {
          Console.error("SW update failed to " + myAddress, e);
        }
        myTimeoutTimer.cancel();
        myTimeoutTask.cancel();

        if (myTimeouted)
        {
          Console.error("SW Update timeout with " + myAddress);
          result.setUpdateOK(false);
          result.setExitCode(ExitCode.COMMON_TIMEOUT);
          result.setUpdateFeedback("timeout");
        }
      }
      if (result.wasUptodate())
      {
        Console.info("SW already up to date in " + myAddress);
      }

      // Wait for reset coverage information
      if (!myTimeouted && result.isUpdateOK())
      {
        myTimeouted = true;
        synchronized (resetListener)
        {
          // Checked under the listener's lock, so a resetting call that already ran is not waited
          // for again.
          if (!myResetReceived)
          {
            try
            {
              // myTimeouted still true after this wait means no reset-coverage answer came within
              // myTimeout.
              resetListener.wait(myTimeout);
              if (myTimeouted)
              {
                Console.error("Reset need query timeout with " + myAddress);
              }
            }
            catch (Exception e)
              {
            }
          }
        }
      }

      if (myResetNeeded)
      {
        if (waitForReset)
        {
          // The station dropping the connection is taken as the sign that the reset has begun.
          ConnectionInfoListener connListener = new ConnectionInfoAdapter()
          {
            public void btsDisconnected()
            {
              synchronized (this)
              {
                myTimeouted = false;
                notify();
              }
            };
          };

          connection.addConnectionInfoListener(connListener);
          myTimeouted = true;
          Console.info("Waiting 5 minutes for reset in " + myAddress);
          synchronized (connListener)
          {
            try
            {
              // 5 × 60 × 1000 = 300,000 ms. The flag stays true if no disconnect arrives.
              connListener.wait(5 * 60 * 1000);
            }
            catch (Exception e)
            {
            }
          }
          connection.removeConnectionInfoListener(connListener);

          if (!myTimeouted)
          {
            myListener.resetStarted(myAddress);
            result.setReset(true);
            Console.info("Reset started in " + myAddress);
            Console.info("Reconnecting in 3 minutes to " + myAddress + "...");
            try
            {
              // 3 × 60 × 1000 = 180,000 ms pause before the first reconnect attempt.
              Thread.sleep(3 * 60 * 1000);
            }
            catch (Exception e) { }

            int count = 0;
            do
            {
              connectionInfo = connect(myAddress, username, password, credentials);
            }
            while (!connectionInfo.isConnected() && count++ < RECONNECT_RETRY_COUNT);

            if (connectionInfo.isConnected())
            {
              Console.info("Reset finished in " + myAddress);
            }
            else
            {
              Console.info("Reconnection timeout in " + myAddress);
            }
            // A caller-supplied connection info gets the new connection so the caller keeps
            // working on the reconnected session.
            if (c != null)
            {
              c.setConnection(connectionInfo.getConnection());
            }
            myListener.resetFinished(myAddress);
          }
          else
          {
            Console.error("Reset timeout in " + myAddress);
            result.setExitCode(ExitCode.COMMON_TIMEOUT);
            result.setOK(false);
            result.setResetFeedback("Timeout");
            myListener.resetFailed(myAddress);
          }
        }
      }
      else
      {
        result.setResetFeedback("Not needed");
      }
      // The ownership flag from the first connect decides whether the final connection is closed.
      disconnect(connectionInfo, disconnect);
    }
    else
    {
      createUnconnectedResult(result, connectionInfo);
    }

    // The unzip directory is removed after every run that gets past the targetbd check, whatever
    // the outcome.
    File dir = new File(TOOL_TEMP_DIR);
    if (dir.exists())
    {
      PFileUtils.delete(dir);
    }

    return result;
  }

  /**
   * Synchronized because both run and the transfer callbacks call it. It cancels the old pair and
   * schedules a new one for myTimeout ms.
   */
  private synchronized void restartTimeoutTimer()
  {
    myTimeoutTimer.cancel();
    myTimeoutTask.cancel();
    myTimeoutTimer = new Timer();
    myTimeoutTask = new TimeoutTask();
    myTimeoutTimer.schedule(myTimeoutTask, myTimeout);
  }

  /**
   * Wakes run without clearing myTimeouted, so run sees the wake as a timeout.
   */
  private class TimeoutTask extends TimerTask
  {
    public void run()
    {
      synchronized (myFTPListener)
      {
        myFTPListener.notify();
      }
    }
  }

  public void abort()
  {
    if (myScenario != null)
    {
      myScenario.abort();
    }
  }


  /**
   * A name ending in ".zip" (case-insensitive) is extracted into a fresh tooltemp directory
   * relative to the working directory. Any earlier content is deleted first so a stale file is not
   * picked up.
   */
  private File unzipSWPackage(File swfile)
  {
    if (swfile.getName().toLowerCase().endsWith(ZIP_EXTENSION))
    {
      File dir = new File(TOOL_TEMP_DIR);
      if (dir.exists())
      {
        PFileUtils.delete(dir);
      }

      // Also accepts a directory that already exists, so a lost mkdir race does not fail the
      // unzip.
      if (dir.mkdir() || dir.exists())
      {
        try
        {
          PFileUtils.unZip(swfile, dir);
          return getTargetBD(dir.listFiles());
        }
        catch (Exception e)
        {
          Console.error("Failed to unzip software package.");
          Logger.getLogger(getClass()).error("Failed to unzip SW package", e);
        }
      }
      else
      {
        Console.error("Failed to create temporary directory.");
        Logger.getLogger(getClass()).error("Failed to create temp dir");
      }
      return null;
    }
    else
    {
      return swfile;
    }
  }

  /**
   * Depth-first search that returns the first file whose lower-cased name contains "targetbd".
   * Subdirectories are searched before later siblings, in the order listFiles returns.
   */
  private File getTargetBD(File[] files)
  {
    for (File file: files)
    {
      if (file.isDirectory())
      {
        File tmp = getTargetBD(file.listFiles());
        if (tmp != null)
        {
          return tmp;
        }
      }
      else
      if (file.getName().toLowerCase().contains(TARGETBD))
      {
        return file;
      }
    }
    return null;
  }


  /**
   * Used inside the anonymous listener, where this refers to the adapter, not the tool.
   */
  private SWUpdateSingle getCurrentInstance()
  {
    return this;
  }


  protected String getDefaultConnectionType()
  {
    return "write";
  }

}
