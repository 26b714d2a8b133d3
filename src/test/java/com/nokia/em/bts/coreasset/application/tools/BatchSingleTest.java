/*
 * Runs the batch operation on batch files written to a temporary directory and checks the exit
 * code, the summary row and a fetched file. Each line of a batch file holds one tool command. The
 * first file also holds a comment line, a blank line and a nested batch line, and is still
 * expected to end with 0.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatchSingleTest extends StandInSupport
{
	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn();
	}

	/**
	 * Names both the file and its output folder after the case, so the results of each case stay
	 * apart.
	 */
	private int batch(String name, String content) throws Exception {
		File file = myDir.resolve(name).toFile();
		Files.write(file.toPath(), content.getBytes());
		return run("-op", "batch", "-batchfile", file.getPath(), "-ne", SITE, "-pw", PW, "-outdir", myDir.resolve(name + ".out").toString())
				.getExitCode();
	}

	@Test
	void runsEachToolOverOneConnection() throws Exception {
		assertEquals(0, batch("ok", "# alarms first\ncheckalarms\n\ncollectfiles -siteconf\nbatch\n"));
		// Expects one summary column per tool after the site and its state.
		assertTrue(summary(myDir.resolve("ok.out").toFile(), "Batch").matches(
				"(?s).*" + SITE + " +On Air +2 alarms +1/1 file fetched +No results\\s*"));
		assertTrue(myDir.resolve("ok.out").resolve(SITE + "_siteconf.xml").toFile().exists());

		// A file whose second command fetches licences is expected to end with 1.
		assertEquals(1, batch("failing", "checkalarms\ncollectfiles -licences\n"));
	}

	@Test
	void badBatchFilesAreRefused() throws Exception {
		// An unknown tool name gives 35, and batch with no further arguments gives 3.
		assertEquals(35, batch("unknown", "checkalarms\nnosuchtool -x\n"));
		assertEquals(3, runOn(SITE, myDir, "batch").getExitCode());
	}
}
