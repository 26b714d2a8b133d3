/*
 * Runs changentp and iptest on their own BaseStation and checks the exit code and the text after
 * On Air in the summary. For changentp it also reads the commissioning content held by the
 * station's site. Each run writes to a named folder under myDir so that result finds exactly one
 * summary.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.bts.BaseStation;

class TransportToolsTest extends StandInSupport
{
	private static final String TRANSPORT = "127.0.0.12";
	private static BaseStation theStation;

	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		theStation = standIn(TRANSPORT);
	}

	/** Runs the tool on the transport stand-in with its summary in the folder out. */
	private int exitCode(String out, String op, String... args) {
		return runOn(TRANSPORT, myDir.resolve(out), op, args).getExitCode();
	}

	private String result(String out, String prefix) throws Exception {
		// The greedy (?s).* swallows everything up to the last line of the form address, On Air,
		// text. The lazy group then keeps only that text without its trailing whitespace; for
		// example, a last line ending in On Air, Successful and a newline gives Successful. If no
		// such line exists, replaceAll returns the whole summary and the caller's assertEquals
		// fails on it.
		return summary(myDir.resolve(out).toFile(), prefix).replaceAll("(?s).*" + TRANSPORT + " +On Air +(.*?)\\s*$", "$1");
	}

	@Test
	void changeNTPSetsTheServersOrGivesTheSitesRefusal() throws Exception {
		assertEquals(0, exitCode("ok", "changentp", "-ntpServers", "127.0.0.21,127.0.0.22"));
		assertEquals("Successful", result("ok", "ChangeNTPAddress"));
		// getContent gives the site's commissioning file as bytes, and the new servers must appear
		// as one list in the order given.
		String scf = new String(theStation.getSite().getCommissioning().getContent(), StandardCharsets.UTF_8);
		assertTrue(scf.contains("<list name=\"ntpServers\"><p>127.0.0.21</p><p>127.0.0.22</p></list>"), scf);

		// One bad entry fails the whole run, and the summary names that entry.
		assertEquals(117, exitCode("bad", "changentp", "-ntpServers", "127.0.0.23,ntp.example"));
		assertEquals("Invalid NTP server address ntp.example", result("bad", "ChangeNTPAddress"));
	}

	@Test
	void ipTestPingsThroughAKnownRoutingTable() throws Exception {
		assertEquals(0, exitCode("ok", "iptest", "-remoteip", "127.0.0.1"));
		assertEquals("Connected", result("ok", "IPTest"));

		// Table id 5 does not exist on this site, and the summary names the full path of the
		// missing routing table.
		assertEquals(89, exitCode("bad", "iptest", "-remoteip", "127.0.0.1", "-tableid", "5"));
		assertEquals("Routing table FTM-1/IPNO-1/IPRT-5 does not exist", result("bad", "IPTest"));
	}

	@Test
	void missingOrInvalidArgumentsAreRefused() {
		// changentp without -ntpServers, iptest without -remoteip, and a non-numeric -tableid each
		// exit 3.
		assertEquals(3, exitCode("a", "changentp"));
		assertEquals(3, exitCode("b", "iptest"));
		assertEquals(3, exitCode("c", "iptest", "-remoteip", "127.0.0.1", "-tableid", "one"));
	}
}
