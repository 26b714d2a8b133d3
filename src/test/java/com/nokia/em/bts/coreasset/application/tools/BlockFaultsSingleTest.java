/*
 * Checks blockfaults against the site's commissioning file. A first run appends an alToggSuppList
 * item for FR_2_TEMP after the existing FR_1_VSWR item. A second run with the same resource, id
 * and name replaces that item rather than adding one. Malformed or missing arguments are expected
 * to give 3, and a site whose BTSSCL class text is changed gives 110.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.bts.BaseStation;

class BlockFaultsSingleTest extends StandInSupport
{
	@TempDir
	Path myDir;

	private int blockFaults(String site, String... args) {
		return runOn(site, myDir, "blockfaults", args).getExitCode();
	}

	/**
	 * Cuts the alToggSuppList body out of the commissioning content and removes all white space,
	 * so formatting doesn't matter; the expected item has its spaces removed to match.
	 */
	private static String toggleList(BaseStation station) {
		String scf = new String(station.getSite().getCommissioning().getContent(), StandardCharsets.UTF_8);
		return scf.replaceAll("(?s).*<list name=\"alToggSuppList\">(.*?)</list>.*", "$1").replaceAll("\\s", "");
	}

	@Test
	void addsTheFaultAndThenReplacesIt() throws Exception {
		BaseStation station = standIn("127.0.0.14");
		// %d takes -count and %s takes the inUse text; -inuse yes is expected as true and no as
		// false.
		String entry = "<item><p name=\"alToggAmount\">%d</p><p name=\"alToggClearenceTime\">20</p><p name=\"alToggConditonTime\">10</p>"
				+ "<p name=\"faultName\">FR_2_TEMP</p><p name=\"inUse\">%s</p></item>";

		assertEquals(0, blockFaults("127.0.0.14", "-resource", "FR", "-id", "2", "-name", "TEMP", "-count", "3", "-condition", "10",
				"-clearance", "20", "-inuse", "yes"));
		assertTrue(toggleList(station).endsWith("FR_1_VSWR</p><pname=\"inUse\">true</p></item>" + String.format(entry, 3, "true").replace(" ", "")));
		assertTrue(summary(myDir.toFile(), "BlockFaults").matches("(?s).*127\\.0\\.0\\.14 +On Air +OK\\s*"));

		assertEquals(0, blockFaults("127.0.0.14", "-resource", "FR", "-id", "2", "-name", "TEMP", "-count", "7", "-condition", "10",
				"-clearance", "20", "-inuse", "no"));
		// The list still ends right after FR_1_VSWR with only the new values, so the item was
		// replaced, not appended.
		assertTrue(toggleList(station).endsWith("FR_1_VSWR</p><pname=\"inUse\">true</p></item>" + String.format(entry, 7, "false").replace(" ", "")));
	}

	@Test
	void invalidArgumentsAndAMissingFaultObjectAreRefused() throws Exception {
		standIn("127.0.0.15", "commissioning.xml", "class=\"BTSSCL\"", "class=\"OTHER\"");
		String[] valid = { "-resource", "FR", "-id", "2", "-name", "T", "-count", "1", "-condition", "1", "-clearance", "1", "-inuse", "yes" };

		assertEquals(3, blockFaults("127.0.0.15", "-resource", "FR", "-name", "T"));
		String[] badCount = valid.clone();
		// Index 7 holds the -count value and index 13 the -inuse value.
		badCount[7] = "many";
		assertEquals(3, blockFaults("127.0.0.15", badCount));
		String[] badUse = valid.clone();
		badUse[13] = "maybe";
		assertEquals(3, blockFaults("127.0.0.15", badUse));
		// All arguments are valid here, so 110 comes from the changed commissioning file.
		assertEquals(110, blockFaults("127.0.0.15", valid));
	}
}
