/*
 * Checks blockunit, unblockunit and resetunit by reading the blocking state and state of units and
 * cells back from the site's siteconf. Here blocking leaves 55, and unblocking or a reset ends at
 * 57, with the state staying working. Units are named by -type and -number, and an FR can also be
 * named by a dotted connection list. A separate site holding a shared radio module is expected to
 * refuse the reset with 124 and leave its cell at 57.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import stubs.bts.BaseStation;

class ResetUnitSingleTest extends StandInSupport
{
	private static final String UNITS = "127.0.0.7";
	/**
	 * Set once for the class and used by every case except the shared-module one, so a state left
	 * by one case is still there in the next.
	 */
	private static BaseStation theStation;

	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		theStation = standIn(UNITS);
	}

	private int exitCode(String op, String... args) {
		return runOn(UNITS, myDir, op, args).getExitCode();
	}

	/** The blocking state and state of the site's element with that id, e.g. "55 working". */
	private static String stateOf(String element, int id) {
		// Finds the block of that element whose first child is _id with that number, matching
		// lazily up to its own closing tag.
		Matcher m = Pattern.compile("(?s)<" + element + ">\\s*<_id>" + id + "</_id>(.*?)</" + element + ">")
				.matcher(theStation.getSite().getSiteconf());
		assertTrue(m.find());
		// Each replaceAll boils the block down to one captured value, and the second adds the
		// space, so blocking 55 and state working give "55 working".
		return m.group(1).replaceAll("(?s).*<_blockingState>(\\d+)<.*", "$1") + m.group(1).replaceAll("(?s).*<_state>(\\w+)<.*", " $1");
	}

	@Test
	void blockUnitBlocksIt() throws Exception {
		assertEquals(0, exitCode("blockunit", "-type", "FBB", "-number", "1"));
		assertEquals("55 working", stateOf("Unit", 4));
		assertTrue(summary(myDir.toFile(), "BlockUnit").matches("(?s).*Unit Blocked.*" + UNITS + " +On Air +OK.*"));
	}

	@Test
	void unblockUnitFindsItByConnectionList() {
		assertEquals(0, exitCode("blockunit", "-type", "FR", "-number", "1"));
		// The FR with number 1 is expected to be unit 2.
		assertEquals("55 working", stateOf("Unit", 2));
		// Connection list 1.1.1 names the same unit that was blocked just above.
		assertEquals(0, exitCode("unblockunit", "-type", "FR", "-number", "1.1.1"));
		assertEquals("57 working", stateOf("Unit", 2));
	}

	@Test
	void resetUnitBlocksAndUnblocksTheUnitAndItsCellsOrResetsTheGPSModule() {
		assertEquals(0, exitCode("resetunit", "-type", "FBB", "-number", "1", "-resetcell"));
		assertEquals("57 working", stateOf("Unit", 4));
		// -resetcell also cycles cell 11; only its blocking state is checked.
		assertTrue(stateOf("Cell", 11).startsWith("57"));
		// For FYG the reset also ends unblocked, here on unit 3.
		assertEquals(0, exitCode("resetunit", "-type", "FYG", "-number", "1"));
		assertEquals("57 working", stateOf("Unit", 3));
	}

	/**
	 * Runs the case on its own thread and fails it after 60 seconds.
	 */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void aRadioModuleWithoutItsMasterHereIsNotResetAndItsCellsAreUnblockedAgain() throws Exception {
		// This site differs from the default: release FL15A, HW.Release 4 with FSM.Indoor, an
		// uncommissioned 472810A, and a Shared TRUE module with a DetectedConnectionList.
		BaseStation slave = standIn("127.0.0.24", "SiteEM.xml", "FL16A", "FL15A",
				"siteconf.xml", "<HW.Release>3</HW.Release>", "<HW.Release>4</HW.Release><FSM.Indoor>TRUE</FSM.Indoor>",
				"siteconf.xml", "472810A</_productCode>\n    <_commissioned>true", "472810A</_productCode>\n    <_commissioned>false",
				"siteconf.xml", "<connectionList>1.0.1.1</connectionList>", "<DetectedConnectionList>1.0.1.1</DetectedConnectionList><Shared>TRUE</Shared>");
		assertEquals(124, runOn("127.0.0.24", myDir, "resetunit", "-type", "FR", "-number", "1", "-resetcell").getExitCode());
		// The lookahead keeps the match inside the block for cell 11, so 57 must be that cell's
		// blocking state.
		assertTrue(slave.getSite().getSiteconf().matches("(?s).*<_id>11</_id>((?!</Cell>).)*<_blockingState>57<.*"));
	}

	@Test
	void missingArgumentsAndUnknownUnitsAreRefused() {
		assertEquals(3, exitCode("resetunit", "-number", "1"));
		assertEquals(3, exitCode("blockunit", "-type", "FR"));
		// A number that isn't all dotted digits is refused with 3; an FR number the site lacks
		// gives 68.
		assertEquals(3, exitCode("blockunit", "-type", "FR", "-number", "1.x"));
		assertEquals(68, exitCode("unblockunit", "-type", "FR", "-number", "7"));
	}
}
