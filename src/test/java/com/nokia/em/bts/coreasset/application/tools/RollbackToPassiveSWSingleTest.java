/*
 * Runs the rollbacktopassivesw tool against BaseStation instances started by standIn on two
 * separate addresses. The first test checks both the summary line and the active and passive
 * versions read back with collectfiles. The second checks that a site whose currentBD.xml has no
 * passive version is refused.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RollbackToPassiveSWSingleTest extends StandInSupport
{
	@TempDir
	Path myDir;

	@Test
	void rollbackSwapsTheActiveAndPassiveSW() throws Exception {
		standIn("127.0.0.10");

		assertEquals(0, runOn("127.0.0.10", myDir, "rollbacktopassivesw").getExitCode());
		// (?s) lets .* span lines, so only the summary's last line must hold the site, On Air and
		// Successful, and only whitespace may follow it.
		assertTrue(summary(myDir.toFile(), "RollbackToPassiveSW").matches("(?s).*127\\.0\\.0\\.10 +On Air +Successful\\s*"));

		run("-op", "collectfiles", "-ne", "127.0.0.10", "-pw", PW, "-currentbd", "-outdir", myDir.toString());
		String bd = new String(Files.readAllBytes(myDir.resolve("127.0.0.10_currentBD.xml")), StandardCharsets.UTF_8);
		assertTrue(bd.matches("(?s).*<activeSwVersion>FL16A_ENB_0000_000250_000000<.*<passiveSwVersion>FL16A_ENB_0000_000300_000000<.*"), bd);
	}

	@Test
	void aSiteWithoutPassiveSWIsNotRolledBack() throws Exception {
		// After the first test's rollback the old passive version, ending 000250, becomes active,
		// so it was passive before. Replacing that text with an empty string in this copied
		// currentBD.xml leaves the site with no passive version.
		standIn("127.0.0.11", "currentBD.xml", "FL16A_ENB_0000_000250_000000", "");

		assertEquals(130, runOn("127.0.0.11", myDir, "rollbacktopassivesw").getExitCode());
	}
}
