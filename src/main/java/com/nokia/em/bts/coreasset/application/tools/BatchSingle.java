/*
 * Runs a list of tools read from a batch file against one BTS over a single connection. run checks
 * the batchfile argument and reads the file into BatchOperation objects. It then connects unless a
 * connection was passed in, builds the hardware model, and executes each operation in file order
 * while the link stays up. Along the way it collects each tool's short result and one overall exit
 * code. myOperations is shared state: run fills it, and getDefaultConnectionType reads it to
 * choose between a read-only and a write connection.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BatchSingle extends ToolBase
{
	private static final String COMMENT_PREFIX = "#";
	private static final String RESULT_UNKNOWN = "Unknown";
	private static final String ARG_BATCH_FILE = "batchfile";
	private List<BatchOperation> myOperations = new ArrayList<BatchOperation>();

	public OperationResult run(ConnectionInformation c, BTSInformation btsInformation, PCmdLineParams args)
	{
		BatchResults result = new BatchResults(btsInformation.getBTSAddress());

		String batchFile = args.getFirstValue(ARG_BATCH_FILE);

		if (batchFile == null || !new File(batchFile).exists())
		{
			Console.error("Invalid or Missing parameter " + ARG_BATCH_FILE);
			result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
			return result;
		}

		// An unreadable file or any bad line yields an empty list, which is reported below as
		// BATCH_INVALID_FILE.
		myOperations = readOperations(args.getFirstValue(ARG_BATCH_FILE));

		ConnectionInformation connectionInfo = c;
		parseCommonParamsFrom(args);

		String address = btsInformation.getBTSAddress();
		String username = btsInformation.getUserName();
		String password = btsInformation.getPassword();
		Map<String, String> credentials = getCredentialsFrom(args);

		if (myOperations.size() == 0)
		{
			Console.error("No tools found for " + address + ". Check batch file.");
			result.setOK(false);
			result.setExitCode(ExitCode.BATCH_INVALID_FILE);
			return result;
		}

		// The flag records whether this method opened the connection, so a connection supplied by
		// the caller is left open at the end.
		boolean disconnect = false;
		if (connectionInfo == null)
		{
			connectionInfo = connect(address, username, password, credentials);
			disconnect = true;
		}

		if (connectionInfo.isConnected())
		{
			connectionInfo.setSite(buildHWModel(connectionInfo.getConnection()));
			result.setOperationalState(getOperationalStateText(connectionInfo.getSite()));

			// Keyed by tool name in first-insertion order. A tool named twice in the batch keeps
			// its first position but shows the later result.
			Map<String, String> tools = new LinkedHashMap<String, String>();

			int exitCode = 0;
			for (BatchOperation operation : myOperations)
			{
				ToolImpl tool = operation.getTool();

				// Merges the batch's command-line arguments into this operation's own parameters
				// before it runs.
				operation.addParams(args);

				if (tool != null)
				{
					// These tool types are not executed inside a batch; only their current short
					// result is recorded.
					if ((tool instanceof BatchImpl) || (tool instanceof ConsoleImpl) || (tool instanceof RemoteImpl))
					{
						tools.put(tool.getName(), tool.getShortResult());
						continue;
					}

					// The link is rechecked before every tool, so after a lost connection each
					// remaining tool is recorded as "Unknown" instead of being run.
					if (connectionInfo.getConnection().isBTSConnected())
					{
						int toolExitCode = tool.execute(connectionInfo, operation.getParams()).getExitCode();
						if (toolExitCode != 0)
						{
							// With one operation, the tool's own exit code is passed through; with
							// more, any failure becomes COMMON_NOT_OK. For example, a one-line
							// batch whose tool returns 5 exits with 5, while a two-line batch with
							// the same failure exits with COMMON_NOT_OK. A later success never
							// clears an earlier failure.
							exitCode = (myOperations.size() > 1) ? ExitCode.COMMON_NOT_OK : toolExitCode;
						}
						tools.put(tool.getName(), tool.getShortResult());
					}
					else
					{
						Console.error("Connection lost to " + address + ". Failed to run " + tool.getName() + " Tool.");
						tools.put(tool.getName(), RESULT_UNKNOWN);
						exitCode = ExitCode.COMMON_NOT_OK;
					}
				}
				else
				{
					Console.error("Failed to run unsupported tool (" + operation.getTool() + ") to " + address);
					exitCode = (myOperations.size() > 1) ? ExitCode.COMMON_NOT_OK : ExitCode.BATCH_UNKNOWN_TOOL;
				}
			}

			disconnect(connectionInfo, disconnect);

			result.setTools(tools);
			result.setExitCode(exitCode);
		}
		else
		{
			createUnconnectedResult(result, connectionInfo);
		}
		return result;
	}

	/**
	 * Reads the file line by line, skipping blank lines and lines starting with "#", and builds
	 * one BatchOperation per remaining line. A single bad line is logged and makes the method
	 * return an empty list, so a partly valid file runs nothing. A read failure also ends in an
	 * empty list.
	 */
	private List<BatchOperation> readOperations(String batchFile)
	{
		List<BatchOperation> operations = new ArrayList<BatchOperation>();

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(batchFile));
			String line;

			boolean operationsOk = true;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if ((line.length() > 0) && (!line.startsWith(COMMENT_PREFIX)))
				{
					try
					{
						operations.add(new BatchOperation(line));
					}
					catch (Exception ex)
					{
						Console.error("Failed to read a batch operation from " + batchFile + ", please check content of line: " + line, ex);
						operationsOk = false;
					}
				}
			}
			return operationsOk ? operations : new ArrayList<BatchOperation>();
		}
		catch (Exception e)
		{
			Console.error("Failed to read batch operations from " + batchFile + ": " + e.getMessage() + ". Check content.", e);
		}
		finally
		{
			// The reader is closed on every path, including the early return; an error while
			// closing is ignored.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return new ArrayList<BatchOperation>();
	}

	@Override
	protected String getDefaultConnectionType()
	{
		// Uses the operations read by run: "read-only" before run has set them. One write tool makes
		// the whole batch need a write connection.
		for (BatchOperation operation : myOperations)
		{
			// Each operation's tool supplies a fresh single tool here only so it can be asked for
			// its connection type.
			ToolBase singleTool = operation.getTool().getNewSingleTool();
			if (("write".equals(singleTool.getDefaultConnectionType())))
				return "write";
		}
		return "read-only";
	}
}
