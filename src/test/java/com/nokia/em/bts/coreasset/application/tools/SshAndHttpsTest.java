/*
 * Runs the sshservice and collectfiles tools against one BaseStation kept in theStation, whose
 * isSshEnabled is read directly to see the tools' effect on the site. sshService writes a fresh ip
 * file of address, user and password for each call, and fetched reads a file that collectfiles
 * saved as address_name in myDir. Fetching swconfig needs the -ssh argument, and afterwards SSH
 * must be disabled again. The -trs files are collected without -ssh.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.bts.BaseStation;

class SshAndHttpsTest extends StandInSupport
{
	private static final String SSH = "127.0.0.17";
	private static BaseStation theStation;

	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		theStation = standIn(SSH);
	}

	/**
	 * The ip file holds one line of address, user and password separated by spaces and is
	 * overwritten on each call. The out folder keeps each run's summary apart.
	 */
	private int sshService(String out, String action, String password) throws Exception {
		File ipFile = myDir.resolve("ip.txt").toFile();
		Files.write(ipFile.toPath(), (SSH + " Nemuadmin " + password + "\n").getBytes());
		return run("-op", "sshservice", "-" + action, "-ipfile", ipFile.getPath(), "-outdir", myDir.resolve(out).toString())
				.getExitCode();
	}

	private String fetched(String name) throws Exception {
		return new String(Files.readAllBytes(myDir.resolve(SSH + "_" + name)), StandardCharsets.UTF_8);
	}

	@Test
	void sshServiceIsEnabledAndDisabled() throws Exception {
		// A wrong password fails and leaves SSH off. Enabling twice succeeds both times, and the
		// second run's summary reports that SSH was already enabled.
		assertEquals(135, sshService("a", "enable", "wrong"));
		assertFalse(theStation.isSshEnabled());

		assertEquals(0, sshService("b", "enable", "nemuuser"));
		assertTrue(theStation.isSshEnabled());
		assertEquals(0, sshService("c", "enable", "nemuuser"));
		assertTrue(summary(myDir.resolve("c").toFile(), "SshService").contains("SSH service is already enabled"));

		assertEquals(0, sshService("d", "disable", "nemuuser"));
		assertFalse(theStation.isSshEnabled());
	}

	@Test
	void collectFilesFetchesFilesOverSshAndTurnsSshOffAgain() throws Exception {
		// -swconfig without -ssh fails, so the next call adds the -ssh credentials.
		assertEquals(3, run("-op", "collectfiles", "-ne", SSH, "-pw", PW, "-swconfig", "-outdir", myDir.toString()).getExitCode());

		assertEquals(0, run("-op", "collectfiles", "-ne", SSH, "-pw", PW, "-ssh", PW, "-swconfig", "-rawalarms", "-file",
				"/rom/FileDirectory.xml", "-outdir", myDir.toString()).getExitCode());
		assertEquals("0x10000=1\n0x10041=5\n0x2000A=0", fetched("swconfig.txt"));
		assertTrue(fetched("RawAlarmHistory.txt").contains("7652 raised FR"));
		assertTrue(fetched("FileDirectory.xml").contains("<file name=\"swconfig.txt\" dir=\"/rom/\"/>"));
		// collectfiles must leave SSH disabled once it is done.
		assertFalse(theStation.isSshEnabled());
	}

	@Test
	void collectFilesFetchesTheTransportFilesOverHttps() throws Exception {
		assertEquals(0, run("-op", "collectfiles", "-ne", SSH, "-pw", PW, "-trs", "-outdir", myDir.toString()).getExitCode());

		assertTrue(fetched("TRS.xml").contains("<ntpServers>127.0.0.20</ntpServers>"));
		assertTrue(fetched("TRS_PM.xml").contains("<counter name=\"ethRxFrames\" value=\"120345\"/>"));
		// The extended logs are saved gzip-compressed. Only the gzip layer is undone here, and the
		// tar data is read as one text, which is enough for contains to find the log line.
		try (GZIPInputStream logs = new GZIPInputStream(Files.newInputStream(myDir.resolve(SSH + "_ExtendedNeLogs.tar.gz")))) {
			assertTrue(new String(logs.readAllBytes(), StandardCharsets.UTF_8).contains("transport: NTP synchronised"));
		}
	}
}
