/*
 * Exercises the swupdate tool on one BaseStation started for the whole class. Package zips are
 * built in the per-test temporary folder, and each run goes through runOn with its own output
 * folder so that summary finds exactly one summary file. The tests check the exit code and the
 * summary's last line; a successful update is also checked through the passive version read back
 * by collectfiles. The abort test also acts as the client of the tool's abort server over a socket
 * while the update runs.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SWUpdateSingleTest extends StandInSupport
{
	private static final String SW = "127.0.0.16";

	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn(SW);
	}

	/** A package zip: the entries are names and contents, in pairs. */
	private File zip(String name, Object... entries) throws Exception {
		File zip = myDir.resolve(name).toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write(entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1] : ((String) entries[i + 1]).getBytes());
				out.closeEntry();
			}
		}
		return zip;
	}

	private static String targetBD(String version, String... files) {
		return "<targetBD><swVersion>" + version + "</swVersion><file>" + String.join("</file><file>", files) + "</file></targetBD>";
	}

	/**
	 * Each call names its own output folder under myDir, because summary fails unless exactly one
	 * matching summary file is in the folder.
	 */
	private int update(String out, String... args) {
		return runOn(SW, myDir.resolve(out), "swupdate", args).getExitCode();
	}

	@Test
	void updateMakesTheVersionThePassiveSW() throws Exception {
		// TargetBD.xml lists both image.bin (200000 zero bytes) and conf.txt, so every file it
		// names is in the zip.
		File pkg = zip("sw.zip", "TargetBD.xml", targetBD("FL16A_NEW", "image.bin", "conf.txt"), "image.bin", new byte[200000], "conf.txt", "x");

		assertEquals(0, update("ok", "-targetbd", pkg.getPath()));
		assertTrue(summary(myDir.resolve("ok").toFile(), "SWUpdate").matches("(?s).*" + SW + " +On Air +OK +Not needed\\s*"));

		run("-op", "collectfiles", "-ne", SW, "-pw", PW, "-currentbd", "-outdir", myDir.toString());
		String bd = new String(Files.readAllBytes(myDir.resolve(SW + "_currentBD.xml")), StandardCharsets.UTF_8);
		assertTrue(bd.contains("<passiveSwVersion>FL16A_NEW</passiveSwVersion>"), bd);
	}

	@Test
	void missingTargetBDMissingArgumentAndMissingFileFail() throws Exception {
		// The three runs cover a zip without TargetBD.xml, no -targetbd argument at all, and a
		// TargetBD.xml naming image.bin that the zip lacks. Each ends with its own exit code and
		// summary text, and only the run without -targetbd has no On Air column.
		assertEquals(16, update("a", "-targetbd", zip("nobd.zip", "image.bin", "x").getPath()));
		assertTrue(summary(myDir.resolve("a").toFile(), "SWUpdate").matches("(?s).*" + SW + " +On Air +Unzip failed\\s*"));
		assertEquals(3, update("b"));
		assertTrue(summary(myDir.resolve("b").toFile(), "SWUpdate").matches("(?s).*" + SW + " +Invalid targetBD\\s*"));
		assertEquals(17, update("c", "-targetbd", zip("missing.zip", "TargetBD.xml", targetBD("V", "image.bin")).getPath()));
		assertTrue(summary(myDir.resolve("c").toFile(), "SWUpdate").matches("(?s).*" + SW + " +On Air +file not found +Not needed\\s*"));
	}

	@Test
	void abortServerCancelsTheTransfer() throws Exception {
		// An 8000000-byte image gives the update a large transfer to cancel.
		File pkg = zip("big.zip", "TargetBD.xml", targetBD("FL16A_BIG", "big.bin"), "big.bin", new byte[8000000]);
		// The client runs on another thread because update blocks until the tool ends. It tries to
		// connect up to 100 times, 100 ms apart, since nothing listens on port 13592 until the
		// tool starts its abort server. It returns the two reply lines joined by a newline, or
		// null if it never connects or is interrupted while sleeping.
		CompletableFuture<String> client = CompletableFuture.supplyAsync(() -> {
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", 13592)) {
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					out.println("abort");
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Any exception, including one after the socket has connected, falls to the
					// catch below and the attempt is retried.
					return in.readLine() + "\n" + in.readLine();
				} catch (Exception e) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {
						return null;
					}
				}
			}
			return null;
		});

		// client.get() waits for the client thread's result after the aborted update has returned.
		assertEquals(18, update("abort", "-targetbd", pkg.getPath(), "-abortserver", "on", "-abortport", "13592"));
		assertEquals("Start to stop SW updating\nResult:Successfully stop sw update for address: " + SW, client.get());
	}
}
