package com.nokia.em.bts.coreasset.application.tools;

/**
 * Runs an RF scan of an antenna line of each site into an HDF file.
 */
public class RFMonitoringImpl extends FeedbackImpl
{
	public RFMonitoringImpl(String outdir) {
		super(outdir);
	}

	@Override
	public String getName() {
		return "RF Monitoring";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getFilePrefix() {
		return "RFMonitoring";
	}

	@Override
	protected String getResultColumn() {
		return "Result";
	}

	@Override
	protected ToolBase getNewSingleTool() {
		// Each site gets a new single tool whose result must be a FeedbackResult, because
		// FeedbackImpl casts it.
		return new RFMonitoringSingle();
	}
}
