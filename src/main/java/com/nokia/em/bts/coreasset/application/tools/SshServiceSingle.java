/*
 * Turns SSH remote access on or off for one site. It probes the SSH port first and calls the
 * enable or disable routine only when the current state differs from the one asked for. It records
 * feedback and, on failure, an exit code in a FeedbackResult.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.poseidon.util.PCmdLineParams;

public class SshServiceSingle extends ToolBase
{

  private String myAddress = null;


  /**
  * Run the tool on a site
  *
  * @param connectionInfo
  *          Connection information (not used by this tool)
  * @param btsInformation
  *          Basic BTS information for login
  * @param args
  *          Additional arguments
  * @return Feedback from the tool operation
  */
  public OperationResult run(ConnectionInformation connectionInfo, BTSInformation btsInformation, PCmdLineParams args)
  {

    parseCommonParamsFrom(args);

    myAddress = btsInformation.getBTSAddress();
    String username = btsInformation.getUserName();
    String password = btsInformation.getPassword();

    // enable wins when both flags are given. With neither flag only the probe runs, and the result
    // has no feedback.
    boolean enable = args.isDefined("enable");
    boolean disable = args.isDefined("disable");

    FeedbackResult result = new FeedbackResult(myAddress);

    // check if SSH service is running
    boolean isSshEnabled = isSSHEnabled(myAddress, SSH_PORT);

    if (enable)
    {
      if (isSshEnabled)
      {
        Console.info("SSH service is already enabled for address:" + myAddress);
        result.setFeedback("SSH service is already enabled");
      }
      else
      {
        if (enableRemoteAccess(myAddress, username, password))
        {
          Console.info("Successfully enable SSH service for address: " + myAddress);
          result.setFeedback("Success");
        }
        else
        {
          Console.error("Failed to enable SSH service for address:" + myAddress);
          // Only a failed enable or disable call marks the result not OK with
          // SSH_SERVICE_CHANGE_FAILED.
          result.setExitCode(ExitCode.SSH_SERVICE_CHANGE_FAILED);
          result.setOK(false);
          result.setFeedback("Failed");
        }
      }
    }
    else if (disable)
      {
        if (!isSshEnabled)
        {
          Console.info("SSH service is already disabled for address: " + myAddress);
          result.setFeedback("SSH service is already disabled");
        }
        else
        {
          if (disableRemoteAccess(myAddress, username, password))
          {
            Console.info("Successfully disable SSH service for address: " + myAddress);
            result.setFeedback("Success");
          }
          else
          {
            Console.error("Failed to disable SSH service for address:" + myAddress);
            result.setExitCode(ExitCode.SSH_SERVICE_CHANGE_FAILED);
            result.setOK(false);
            result.setFeedback("Failed");
          }
        }
      }

    return result;
  }


  /**
   * No connection type is requested, since run never uses the connection it is given.
   */
  protected String getDefaultConnectionType()
  {
    return null;
  }

}
