/*
 * Runs the testmodel tool on the shared BaseStation at SITE, for RX and TX tests on cell 11. It
 * checks the summary's report rows, the exit codes for invalid arguments and for an unknown cell,
 * and the summary line when the site refuses a test model.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestModelSingleTest extends StandInSupport
{
	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		// standIn() creates the shared station only on its first call in the JVM, so other classes
		// using SITE reuse the same one.
		standIn();
	}

	private OperationResult testModel(String... args) {
		return runOn(SITE, myDir, "testmodel", args);
	}

	@Test
	void rxTestReportsAtTheInterval() throws Exception {
		assertEquals(0, testModel("-type", "rx", "-cellid", "11", "-testmodel", "FRC-A1-3", "-offset", "5", "-interval", "2",
				"-duration", "10").getExitCode());

		String summary = summary(myDir.toFile(), "TestModel");
		// The {4} repeat needs at least four report rows for the site, each with OK, cell 11 and
		// the same figures. The leading and inner .* let any other text sit between and around
		// them.
		assertTrue(summary.matches("(?s).*RX Reports.*(" + SITE + " .* OK +11 +1757 +5 +99\\.50249 .*){4}.*"), summary);
	}

	@Test
	void txTestShowsTheTestThatRan() throws Exception {
		assertEquals(0, testModel("-type", "tx", "-cellid", "11", "-testmodel", "E-TM3.1", "-phycellid", "101", "-duration", "5")
				.getExitCode());

		// The TX row must end the summary; only whitespace may follow the last column.
		assertTrue(summary(myDir.toFile(), "TestModel").matches("(?s).*TX Tests.*" + SITE + " +11 +E-TM3\\.1 +1852\\.0 MHz +101 +00:10\\s*"));
	}

	@Test
	void badArgumentsUnknownCellsAndRefusedStartsFail() throws Exception {
		// Code 3 is expected for an unknown type, for an RX run that has E-TM3.1 and no -interval,
		// for a TX run without -phycellid and for a non-numeric duration. Cell 12, which the test
		// name calls unknown, gives 104 instead.
		assertEquals(3, testModel("-type", "ul", "-cellid", "11", "-testmodel", "E-TM3.1", "-duration", "10").getExitCode());
		assertEquals(3, testModel("-type", "rx", "-cellid", "11", "-testmodel", "E-TM3.1", "-offset", "1", "-duration", "10").getExitCode());
		assertEquals(3, testModel("-type", "tx", "-cellid", "11", "-testmodel", "E-TM3.1", "-duration", "10").getExitCode());
		assertEquals(3, testModel("-type", "tx", "-cellid", "11", "-testmodel", "E-TM3.1", "-phycellid", "1", "-duration", "ten").getExitCode());
		assertEquals(104, testModel("-type", "tx", "-cellid", "12", "-testmodel", "E-TM3.1", "-phycellid", "1", "-duration", "10").getExitCode());

		// This run gets its own folder because myDir may already hold a TestModel summary from the
		// earlier runs, and summary needs exactly one.
		Path refused = myDir.resolve("refused");
		assertEquals(105, runOn(SITE, refused, "testmodel", "-type", "tx", "-cellid", "11",
				"-testmodel", "E-TM9", "-phycellid", "1", "-duration", "10").getExitCode());
		assertTrue(summary(refused.toFile(), "TestModel").matches("(?s).*" + SITE + " +On Air +Invalid parameter\\s*"));
	}
}
