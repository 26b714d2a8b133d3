/*
 * Checks collectfiles. Each option fetches one file, saved as SITE_name in the output directory,
 * while tech logs and PM files are packed into zips. -zip puts the fetched files into one
 * SITE.zip, and -dir with -prefix puts them in a SITE folder. Each file is checked for a piece of
 * the site's content, and the summary row must show one OK per file. A fetch of radparams and
 * licences from a site whose radparams text is altered is expected to end with 11.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesFetcherTest extends StandInSupport
{
	@TempDir
	Path myDir;

	@BeforeAll
	static void startStandIn() throws Exception {
		standIn();
	}

	/**
	 * Reads SITE_name, the name used when neither -zip nor -dir is given.
	 */
	private String fetched(String name) throws Exception {
		return new String(Files.readAllBytes(myDir.resolve(SITE + "_" + name)), StandardCharsets.UTF_8);
	}

	/**
	 * Sorted, so the checks don't depend on the order of entries in the zip.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().forEach(e -> names.add(e.getName()));
		}
		Collections.sort(names);
		return names;
	}

	@Test
	void writesEachFileWithTheSitesContent() throws Exception {
		// Ten options, matching the ten OK columns the summary must show.
		assertEquals(0, run("-op", "collectfiles", "-ne", SITE, "-pw", PW, "-siteconf", "-comm", "-currentbd", "-alarms",
				"-radparams", "-tests", "-techlogs", "-pm", "-swdlrep", "-freqhistory", "-outdir", myDir.toString()).getExitCode());

		assertTrue(fetched("siteconf.xml").contains("<_bsAddress>" + SITE + "</_bsAddress>"));
		// -comm is saved as scf.xml.
		assertTrue(fetched("scf.xml").contains("class=\"BTSSCL\""));
		assertTrue(fetched("currentBD.xml").contains("<passiveSwVersion>FL16A_ENB_0000_000250_000000</passiveSwVersion>"));
		assertTrue(fetched("alarms.xml").contains("<alarmNumber>7652</alarmNumber>"));
		assertTrue(fetched("RaDParamsFromRDLegacy.xml").contains("<_paramIndexNumber>1001</_paramIndexNumber>\n<_paramValue>10<"));
		assertTrue(fetched("ActiveTests.xml").contains("<_testInfo>LTE_UL_TP_BER</_testInfo><_seqNumber>41<"));
		assertTrue(fetched("SWDLreport.txt").contains("SW download completed"));
		assertTrue(fetched("FrequencyHistory.xml").contains("difference=\"0.015\""));
		// -techlogs and -pm each give a zip rather than single files.
		assertEquals(List.of("BTS1001_rf.log", "BTS1001_system.log"), entries(myDir.resolve(SITE + "_BTSLogFiles.zip").toFile()));
		assertEquals(List.of("PM.BTS-1001.20261201.csv"), entries(myDir.resolve(SITE + "_PMFiles.zip").toFile()));
		assertTrue(summary(myDir.toFile(), "FileCollector").matches("(?s).*" + SITE + " +On Air( +OK){10}\\s*"));
	}

	@Test
	void packsTheFilesIntoAZipOrAFolder() throws Exception {
		run("-op", "collectfiles", "-ne", SITE, "-pw", PW, "-siteconf", "-currentbd", "-zip", "-outdir", myDir.toString());
		// Inside the zip the names carry no site prefix.
		assertEquals(List.of("currentBD.xml", "siteconf.xml"), entries(myDir.resolve(SITE + ".zip").toFile()));

		run("-op", "collectfiles", "-ne", SITE, "-pw", PW, "-siteconf", "-currentbd", "-dir", "-prefix", "-outdir", myDir.toString());
		String[] files = myDir.resolve(SITE).toFile().list();
		Arrays.sort(files);
		// -prefix keeps the SITE_ prefix on the names inside the folder.
		assertEquals(List.of(SITE + "_currentBD.xml", SITE + "_siteconf.xml"), List.of(files));
	}

	@Test
	void missingFilesAndWBTSOnlyFilesAreMarkedFailed() throws Exception {
		standIn("127.0.0.8", "radparams.txt", "0;100", "9;100");

		assertEquals(11, run("-op", "collectfiles", "-ne", "127.0.0.8", "-pw", PW, "-radparams", "-licences", "-outdir",
				myDir.toString()).getExitCode());
		// The columns list licences.xml before RaDParamsFromRDLegacy.xml, and both are marked Not
		// OK.
		assertTrue(summary(myDir.toFile(), "FileCollector").matches("(?s).*licences.xml +RaDParamsFromRDLegacy.xml.*Not OK +Not OK\\s*"));
	}
}
