/*
 * Checks getgpsstatus. It covers the summary row for the GPS unit, how decimal coordinates,
 * altitude and self-survey progress are shown, and the exit codes for a GPS alarm and for a site
 * with no GPS unit. The second and third cases give standIn changed siteconf or alarms texts as
 * their input.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GetGPSStatusTest extends StandInSupport
{
	@TempDir
	Path myDir;

	@Test
	void showsTheStatusOfTheGPSUnit() throws Exception {
		standIn();

		OperationResult result = runOn(SITE, myDir, "getgpsstatus");

		assertEquals(0, result.getExitCode());
		String summary = summary(myDir.toFile(), "GetGPSStatus");
		// Decimal degrees appear as degrees, minutes and seconds: 60.1708 gives 0.1708 × 60 =
		// 10.248 minutes, and 0.248 × 60 = 14.88 seconds, shown as 14; a negative longitude is
		// shown with W.
		assertTrue(summary.matches("(?s).*GPS Statuses.*" + SITE + " +On Air +GPS receiver +471928A +G5550000003 +30 +120 ns"
				+ " +Enabled +Working +Generated +Completed +60\u00b0 10' 14\" N +24\u00b0 56' 15\" W +25\\.5\\s.*"), summary);
	}

	@Test
	void convertsCoordinatesAltitudeAndSelfSurvey() throws Exception {
		standIn("127.0.0.4", "siteconf.xml", "<GpsLatitude>60.1708", "<GpsLatitude>-33.5",
				"siteconf.xml", "<GpsLongitude>-24.9375", "<GpsLongitude>151.25",
				"siteconf.xml", "<GpsAltitude>25.46", "<GpsAltitude>-3.05",
				"siteconf.xml", "<GpsSelfSurveyProgress>100", "<GpsSelfSurveyProgress>42");

		assertEquals(0, runOn("127.0.0.4", myDir, "getgpsstatus").getExitCode());

		String summary = summary(myDir.toFile(), "GetGPSStatus");
		// -33.5 gives 33° 30' 0" S, 151.25 gives 151° 15' 0" E, altitude -3.05 shows as -3.1, and
		// progress 42 shows as In progress.
		assertTrue(summary.contains("In progress 42 %  33\u00b0 30' 0\" S  151\u00b0 15' 0\" E  -3.1"), summary);
	}

	@Test
	void gpsAlarmsAndAMissingGPSUnitGiveTheirExitCodes() throws Exception {
		standIn("127.0.0.5", "alarms.txt", "4001;", "4088;");
		standIn("127.0.0.6", "siteconf.xml", "<_unitType>FYG<", "<_unitType>FXX<");

		// Alarm 4088 gives 59, and the summary shows its number in hex as ff8.
		assertEquals(59, runOn("127.0.0.5", myDir, "getgpsstatus").getExitCode());
		assertTrue(summary(myDir.toFile(), "GetGPSStatus").matches("(?s).*GPS Alarms.*127\\.0\\.0\\.5 +On Air +ff8 +1907 +Major.*"));
		// A separate output folder keeps this summary apart; a unit type of FXX in place of FYG
		// gives 61.
		assertEquals(61, runOn("127.0.0.6", myDir.resolve("nogps"), "getgpsstatus").getExitCode());
	}
}
