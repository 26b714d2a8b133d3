/*
 * Checks checkalarms. The ActiveAlarms summary lists each active alarm with two codes, severity,
 * time and text. A wrong password and an unreachable host each give their own exit code.
 * -alarmfile limits the report to the alarms a file lists. That file starts with key=value lines,
 * followed by one alarm number per line: display_name names the summary with spaces dropped, and
 * if_none_found gives the text shown when nothing matches.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckAlarmsImplTest extends StandInSupport
{
	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn();
	}

	@Test
	void listsTheActiveAlarmsOfTheSite() throws Exception {
		OperationResult result = runOn(SITE, myDir, "checkalarms");

		assertEquals(0, result.getExitCode());
		String summary = summary(myDir.toFile(), "ActiveAlarms");
		// Passing the summary as the message prints the whole text when the pattern fails.
		assertTrue(summary.matches("(?s).*" + SITE + " +On Air +Not OK +4001 +1907 +Major +2026-12-01 09:30:00 .*"), summary);
		assertTrue(summary.matches("(?s).*7652 +7652 +Minor +2026-12-02 10:15:00 .*Cell operation degraded.*"), summary);
	}

	@Test
	void wrongPasswordAndUnreachableSiteGiveTheirExitCodes() {
		assertEquals(6, run("-op", "checkalarms", "-ne", SITE, "-pw", "Nemuadmin:wrong", "-outdir", myDir.toString()).getExitCode());
		// A wrong password gives 6, and a host that doesn't answer, tried once, gives 4.
		assertEquals(4, run("-op", "checkalarms", "-ne", "127.0.0.9", "-attempts", "1", "-outdir", myDir.toString()).getExitCode());
	}

	@Test
	void alarmFileKeepsOnlyTheAlarmsItLists() throws Exception {
		File listed = myDir.resolve("listed.txt").toFile();
		Files.write(listed.toPath(), "display_name=Hot Alarms\nreport_name=hot alarm\n4001\n".getBytes());
		File none = myDir.resolve("none.txt").toFile();
		Files.write(none.toPath(), "display_name=Other Alarms\nif_none_found=All clear\n1234\n".getBytes());

		// A listed alarm that is active gives 37; a listed one that isn't active gives 0 and the
		// if_none_found text.
		assertEquals(37, run("-op", "checkalarms", "-ne", SITE, "-pw", PW, "-alarmfile", listed.getPath(), "-outdir", myDir.toString()).getExitCode());
		assertEquals(0, run("-op", "checkalarms", "-ne", SITE, "-pw", PW, "-alarmfile", none.getPath(), "-outdir", myDir.toString()).getExitCode());

		String hot = summary(myDir.toFile(), "HotAlarms");
		assertTrue(hot.contains("4001"), hot);
		// 7652 is active on the site but not listed, so it must not appear.
		assertFalse(hot.contains("7652"), hot);
		assertTrue(summary(myDir.toFile(), "OtherAlarms").contains("All clear"));
	}
}
