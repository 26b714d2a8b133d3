/*
 * Checks changeradparams. -params takes comma-separated entries of three colon-separated fields,
 * where the first field is the parameter index and the second its value. -defaults is expected to
 * bring parameter 1001 back to 10. Values are read back by running collectfiles -radparams and
 * searching the fetched RaDParamsFromRDLegacy.xml.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangeRADParamsSingleTest extends StandInSupport
{
	private static final String RAD = "127.0.0.13";

	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn(RAD);
	}

	private int exitCode(String... args) {
		return runOn(RAD, myDir, "changeradparams", args).getExitCode();
	}

	/**
	 * Fetches a new copy each time, so it shows the state after the latest change.
	 */
	private String radParams() throws Exception {
		run("-op", "collectfiles", "-ne", RAD, "-pw", PW, "-radparams", "-outdir", myDir.toString());
		return new String(Files.readAllBytes(myDir.resolve(RAD + "_RaDParamsFromRDLegacy.xml")), StandardCharsets.UTF_8);
	}

	@Test
	void changesTheParametersOfEachComponentAndResetsThem() throws Exception {
		assertEquals(0, exitCode("-params", "1001:42:0,2001:700:1"));
		assertTrue(summary(myDir.toFile(), "ChangeRADParams").matches("(?s).*" + RAD + " +On Air +OK +OK\\s*"));
		// The summary shows one OK per entry, and index 1001 now holds 42.
		assertTrue(radParams().contains("<_paramIndexNumber>1001</_paramIndexNumber>\n<_paramValue>42<"));

		// A value of 101 for index 1001 is expected to be refused with 65.
		assertEquals(65, exitCode("-params", "1001:101:0"));
		assertEquals(0, exitCode("-defaults"));
		assertTrue(radParams().contains("<_paramIndexNumber>1001</_paramIndexNumber>\n<_paramValue>10<"));
	}

	@Test
	void conflictingOptionsMalformedEntriesAndNothingToDoAreRefused() {
		// 64 is expected for -params combined with -defaults and -overreset, for a non-numeric
		// value and for a one-field entry; with no option at all the result is 3.
		assertEquals(64, exitCode("-params", "1001:5:0", "-defaults", "-overreset"));
		assertEquals(64, exitCode("-params", "1001:five:0"));
		assertEquals(64, exitCode("-params", "1001"));
		assertEquals(3, exitCode());
	}
}
