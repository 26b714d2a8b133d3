/* Stand-in for the outside BTS framework: makes the scenarios the tools run on a site. */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.commissioning.CommissioningAdapter;
import com.nokia.em.bts.coreasset.scenario.btstests.TestControlListener;
import com.nokia.em.bts.coreasset.scenario.btstests.TestListener;
import com.nokia.em.bts.coreasset.scenario.btstests.TestReportListener;
import com.nokia.em.bts.coreasset.scenario.btstests.rftest.RFTest;
import com.nokia.em.bts.coreasset.scenario.btstests.rftest.RFTestListener;
import com.nokia.em.bts.coreasset.scenario.fileoperation.GetFileFromBTSListener;
import com.nokia.em.bts.coreasset.scenario.frequencydifferencedata.FrequencyDifferenceDataListener;
import com.nokia.em.bts.coreasset.scenario.gpsmanagement.ResetModuleListener;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.DirectAccessStatusListener;
import com.nokia.em.bts.coreasset.scenario.licencemanagement.LicenceListener;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PMGenericFileHandler;
import com.nokia.em.bts.coreasset.scenario.performancemanagement.PerformanceDataAdapter;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.ResetCoverageListener;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.SWRollbackListener;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.BTSLogListener;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.CreateTroubleShootingDataScenarioInfo;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.RadParamsListener;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;
import java.util.Map;
import java.util.function.BiFunction;

public interface ScenarioManager
{
	Scenario getGetFileFromBTSScenario(GetFileFromBTSListener listener, int fileType);

	Scenario getChangeDirectAccessStatusScenario(DirectAccessStatusListener listener, boolean enable);

	Scenario getCreateTroubleShootingDataScenario(BTSLogListener logListener, FileTransferListener fileListener,
			String coverage, String tempFile, String fileName, boolean zip);

	Scenario getCreateTroubleShootingDataParallelScenario(CreateTroubleShootingDataScenarioInfo info,
			BiFunction<String, Integer, Boolean> fileNameCheck);

	Scenario getRequestTechLogFilesScenario(BTSLogListener logListener, FileTransferListener fileListener,
			String coverage, String tempFile, boolean zip);

	Scenario getPerformanceDataScenario(PMGenericFileHandler handler, PerformanceDataAdapter listener,
			FileTransferListener fileListener, String techType, String fileName, boolean zip);

	Scenario getSWUpdateReportScenario(FileTransferListener listener);

	Scenario getSWVersionScenario(FileTransferListener listener);

	Scenario getFrequencyDifferenceDataScenario(FrequencyDifferenceDataListener listener, FileTransferListener fileListener);

	Scenario getRadParamsGetScenario(RadParamsListener listener, String btsScSw);

	Scenario getRadParamsSetScenario(RadParamsListener listener, String btsScSw, int settingType, Map<Long, Long> params);

	Scenario getRadParamsResetScenario(RadParamsListener listener, String btsScSw);

	Scenario getActiveTestsScenario(TestControlListener listener);

	Scenario getQueryLicenceScenario(LicenceListener listener);

	Scenario getResetModuleScenario(ResetModuleListener listener, int unitId);

	Scenario getSWUpdateScenario(FileTransferListener listener, ResetCoverageListener resetListener, File targetBD, boolean activate);

	Scenario getSWRollbackScenario(SWRollbackListener listener);

	Scenario getLTEUplinkTPBerTestScenario(TestListener listener, TestReportListener reportListener, int cellId,
			String testModel, int offset, int interval, int earfcn);

	Scenario getLTEDLTestModelScenario(TestListener listener, int cellId, String testModel, int earfcn, int physicalCellId);

	Scenario getRFTestScenario(RFTestListener listener, RFTestListener.TestInfo testInfo, RFTest test);

	Scenario getSendFileToBTSScenario(FileTransferListener listener, String path, int fileType);

	Scenario getActivateFileScenario(CommissioningAdapter listener, int fileType);
}
