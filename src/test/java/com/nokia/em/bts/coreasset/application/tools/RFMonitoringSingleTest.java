/*
 * Checks rfmonitoring with -type RFScanning. A capture for an antenna path writes one .hdf file
 * named after the site with a date and time in it. The file holds metadata lines and then a line
 * describing the capture. Capture types are accepted in lower case, an output path that is a file
 * gives 83, and missing arguments or an unknown antenna give 3 or 121.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RFMonitoringSingleTest extends StandInSupport
{
	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn();
	}

	private int scan(String... args) {
		return runOn(SITE, myDir, "rfmonitoring", args).getExitCode();
	}

	@Test
	void scanOfACellWritesTheCaptureAndItsMetadata() throws Exception {
		assertEquals(0, scan("-type", "RFScanning", "-captype", "RX_CARRIER", "-cell", "11", "-antenna", "MRBTS-1001/RMOD-1/ANTL-2"));
		assertTrue(summary(myDir.toFile(), "RFMonitoring").matches("(?s).*" + SITE + " +On Air +OK\\s*"));

		// Eight digits, a dash and four digits, so the name carries a date and hours and minutes;
		// exactly one file must match.
		File[] hdf = myDir.toFile().listFiles((d, name) -> name.matches("RFMonitoring_StandInSite_RFScan_\\d{8}-\\d{4}\\.hdf"));
		assertEquals(1, hdf.length);
		String content = new String(Files.readAllBytes(hdf[0].toPath()), StandardCharsets.UTF_8);
		// The antenna path ending in ANTL-2 appears as antennaId ANT2, and the last line repeats
		// the path, type and cell.
		assertTrue(content.matches("(?s)btsName: StandInSite\n.*cell: 11\n.*antennaId: ANT2\n.*radioSerialNumber: K9876500002\n"
				+ "radioUnitNumber: 1\\.1\\.1\nRF capture of MRBTS-1001/RMOD-1/ANTL-2, RX_CARRIER, cell 11, length 10\n.*"), content);
	}

	@Test
	void aCaptureTypeInLowerCaseIsScanned() {
		assertEquals(0, scan("-type", "RFScanning", "-captype", "rx_combined", "-antenna", "MRBTS-1001/RMOD-1/ANTL-1"));
	}

	@Test
	void aCaptureThatCannotBeWrittenFails() throws Exception {
		// A plain file in place of the output directory makes writing the capture fail.
		Path notADirectory = Files.createFile(myDir.resolve("file"));
		assertEquals(83, runOn(SITE, notADirectory, "rfmonitoring", "-type", "RFScanning", "-captype", "RX_COMBINED",
				"-antenna", "MRBTS-1001/RMOD-1/ANTL-1").getExitCode());
	}

	@Test
	void missingArgumentsAndUnknownAntennasFail() {
		assertEquals(3, scan("-captype", "RX_COMBINED", "-antenna", "MRBTS-1001/RMOD-1/ANTL-1"));
		assertEquals(3, scan("-type", "RFScanning", "-antenna", "MRBTS-1001/RMOD-1/ANTL-1"));
		assertEquals(3, scan("-type", "RFScanning", "-captype", "RX_COMBINED"));
		// RX_CARRIER without -cell is refused, while the first case with -cell 11 succeeds.
		assertEquals(3, scan("-type", "RFScanning", "-captype", "RX_CARRIER", "-antenna", "MRBTS-1001/RMOD-1/ANTL-1"));
		// ANTL-9 names no antenna on the site and gives 121.
		assertEquals(121, scan("-type", "RFScanning", "-captype", "RX_COMBINED", "-antenna", "MRBTS-1001/RMOD-1/ANTL-9"));
	}
}
