/* Stand-in for the outside BTS framework: makes each scenario as a ScenarioImpl that the site
 * runs by its name. Files the site needs travel with the request as FileData. */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.commissioning.CommissioningAdapter;
import com.nokia.em.bts.coreasset.message.FileData;
import com.nokia.em.bts.coreasset.scenario.btstests.TestControlListener;
import com.nokia.em.bts.coreasset.scenario.btstests.TestListener;
import com.nokia.em.bts.coreasset.scenario.btstests.TestReportListener;
import com.nokia.em.bts.coreasset.scenario.btstests.rftest.RFTest;
import com.nokia.em.bts.coreasset.scenario.btstests.rftest.RFTestListener;
import com.nokia.em.bts.coreasset.scenario.fileoperation.GetFileFromBTSListener;
import com.nokia.em.bts.coreasset.scenario.frequencydifferencedata.FrequencyDifferenceDataListener;
import com.nokia.em.bts.coreasset.scenario.frequencydifferencedata.FrequencyDifferenceDataScenario;
import com.nokia.em.bts.coreasset.scenario.gpsmanagement.ResetModuleListener;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.DirectAccessStatusListener;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.LicenceListener;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.QueryLicenceScenario;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PMGenericFileHandler;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PerformanceDataAdapter;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PerformanceDataScenario;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.ResetCoverageListener;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.SWRollbackListener;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.SWUpdateScenario;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.BTSLogListener;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.CreateTroubleShootingDataScenarioInfo;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.RadParamsListener;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.TroubleShootingDataScenario;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.filetransfer.FTPTransferInfo;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class ScenarioManagerImpl implements ScenarioManager
{
	private final BTSConnection myConnection;

	public ScenarioManagerImpl(BTSConnection connection) {
		myConnection = connection;
	}

	/** A blank transfer info, to be given the name of the file to fetch. */
	public static FTPTransferInfo getFTPTransferInfo() {
		return new FTPTransferInfo();
	}

	private Scenario scenario(String name, Object[] arguments, Object... listeners) {
		return new ScenarioImpl(myConnection, name, arguments, listeners);
	}

	private static FileData read(File f) {
		try {
			return new FileData(f.getName(), Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Scenario getGetFileFromBTSScenario(GetFileFromBTSListener listener, int fileType) {
		return scenario("getFile", new Object[] { fileType }, listener);
	}

	public Scenario getChangeDirectAccessStatusScenario(DirectAccessStatusListener listener, boolean enable) {
		return scenario("directAccess", new Object[] { enable }, listener);
	}

	public Scenario getCreateTroubleShootingDataScenario(BTSLogListener logListener, FileTransferListener fileListener,
			String coverage, String tempFile, String fileName, boolean zip) {
		return troubleShootingData("troubleShootingData", coverage, logListener, fileListener, null);
	}

	public Scenario getCreateTroubleShootingDataParallelScenario(CreateTroubleShootingDataScenarioInfo info,
			BiFunction<String, Integer, Boolean> fileNameCheck) {
		return troubleShootingData("troubleShootingData", info.getCoverage(), info.getLogListener(), info.getFileListener(), fileNameCheck);
	}

	public Scenario getRequestTechLogFilesScenario(BTSLogListener logListener, FileTransferListener fileListener,
			String coverage, String tempFile, boolean zip) {
		return troubleShootingData("techLogFiles", coverage, logListener, fileListener, null);
	}

	private Scenario troubleShootingData(String name, String coverage, BTSLogListener logListener,
			FileTransferListener fileListener, BiFunction<String, Integer, Boolean> check) {
		try {
			return new TroubleShootingDataScenario(myConnection, name, coverage, logListener, fileListener, check);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Scenario getPerformanceDataScenario(PMGenericFileHandler handler, PerformanceDataAdapter listener,
			FileTransferListener fileListener, String techType, String fileName, boolean zip) {
		return new PerformanceDataScenario(myConnection, new Object[] { techType }, listener, fileListener);
	}

	public Scenario getSWUpdateReportScenario(FileTransferListener listener) {
		return scenario("swUpdateReport", new Object[0], listener);
	}

	public Scenario getSWVersionScenario(FileTransferListener listener) {
		return scenario("swVersion", new Object[0], listener);
	}

	public Scenario getFrequencyDifferenceDataScenario(FrequencyDifferenceDataListener listener, FileTransferListener fileListener) {
		return new FrequencyDifferenceDataScenario(myConnection, listener, fileListener);
	}

	public Scenario getRadParamsGetScenario(RadParamsListener listener, String btsScSw) {
		return scenario("radParamsGet", new Object[] { btsScSw }, listener);
	}

	public Scenario getRadParamsSetScenario(RadParamsListener listener, String btsScSw, int settingType, Map<Long, Long> params) {
		return scenario("radParamsSet", new Object[] { btsScSw, settingType, new HashMap<Long, Long>(params) }, listener);
	}

	public Scenario getRadParamsResetScenario(RadParamsListener listener, String btsScSw) {
		return scenario("radParamsReset", new Object[] { btsScSw }, listener);
	}

	public Scenario getActiveTestsScenario(TestControlListener listener) {
		return scenario("activeTests", new Object[0], listener);
	}

	public Scenario getQueryLicenceScenario(LicenceListener listener) {
		return new QueryLicenceScenario(myConnection, listener);
	}

	public Scenario getResetModuleScenario(ResetModuleListener listener, int unitId) {
		return scenario("resetModule", new Object[] { unitId }, listener);
	}

	public Scenario getSWUpdateScenario(FileTransferListener listener, ResetCoverageListener resetListener, File targetBD, boolean activate) {
		return new SWUpdateScenario(myConnection, listener, resetListener, targetBD, activate, read(targetBD));
	}

	public Scenario getSWRollbackScenario(SWRollbackListener listener) {
		return scenario("swRollback", new Object[0], listener);
	}

	public Scenario getLTEUplinkTPBerTestScenario(TestListener listener, TestReportListener reportListener, int cellId,
			String testModel, int offset, int interval, int earfcn) {
		return scenario("rxTest", new Object[] { cellId, testModel, offset, interval, earfcn }, listener, reportListener);
	}

	public Scenario getLTEDLTestModelScenario(TestListener listener, int cellId, String testModel, int earfcn, int physicalCellId) {
		return scenario("txTest", new Object[] { cellId, testModel, earfcn, physicalCellId }, listener);
	}

	public Scenario getRFTestScenario(RFTestListener listener, RFTestListener.TestInfo testInfo, RFTest test) {
		return scenario("rfTest", new Object[] { testInfo, test }, listener);
	}

	public Scenario getSendFileToBTSScenario(FileTransferListener listener, String path, int fileType) {
		return scenario("sendFile", new Object[] { read(new File(path)), fileType }, listener);
	}

	public Scenario getActivateFileScenario(CommissioningAdapter listener, int fileType) {
		return scenario("activateFile", new Object[] { fileType }, listener);
	}
}
