/*
 * Checks behaviour shared by the tools through checkalarms. With no address, or with an ip file
 * that does not exist, the tool exits 3 and still writes an ActiveAlarms summary with zero sites.
 * An ip file with a comment, blank lines and one address, user and password line counts one site,
 * which connects.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolImplTest extends StandInSupport
{
	@TempDir
	Path myDir;

	@Test
	void noAddressOrAnUnreadableAddressFileExitsThreeAndStillWritesTheSummary() throws Exception {
		OperationResult result = run("-op", "checkalarms", "-outdir", myDir.toString());

		assertEquals(3, result.getExitCode());
		assertTrue(summary(myDir.toFile(), "ActiveAlarms").contains("Total sites   0"));
		assertEquals(3, run("-op", "checkalarms", "-ipfile", myDir.resolve("none.txt").toString(), "-outdir", myDir.resolve("file").toString()).getExitCode());
	}

	@Test
	void ipFileSkipsCommentsAndBlankLinesAndTakesUserAndPassword() throws Exception {
		// The shared BaseStation at SITE must be running for the site to count as connected.
		standIn();
		File ipFile = myDir.resolve("ips.txt").toFile();
		// Only the last line names a site. The '#' line, the empty line and the spaces-only line
		// must all be skipped for Total sites to be 1.
		Files.write(ipFile.toPath(), ("# the stand-in\n\n   \n" + SITE + " Nemuadmin nemuuser\n").getBytes());

		OperationResult result = run("-op", "checkalarms", "-ipfile", ipFile.getPath(), "-outdir", myDir.toString());

		assertEquals(0, result.getExitCode());
		String summary = summary(myDir.toFile(), "ActiveAlarms");
		assertTrue(summary.contains("Total sites   1"), summary);
		assertTrue(summary.contains("Connected     1"), summary);
	}
}
