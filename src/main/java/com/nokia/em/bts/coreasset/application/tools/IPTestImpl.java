package com.nokia.em.bts.coreasset.application.tools;

/**
 * Tests the IP connectivity of each site to a remote address.
 */
public class IPTestImpl extends FeedbackImpl
{
	public IPTestImpl(String outdir) {
		super(outdir);
	}

	@Override
	public String getName() {
		return "IP Connectivity Test";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getFilePrefix() {
		return "IPTest";
	}

	@Override
	protected String getResultColumn() {
		return "IP Connectivity";
	}

	@Override
	protected ToolBase getNewSingleTool() {
		// Each site gets a new single tool whose result must be a FeedbackResult, because
		// FeedbackImpl casts it.
		return new IPTestSingle();
	}
}
