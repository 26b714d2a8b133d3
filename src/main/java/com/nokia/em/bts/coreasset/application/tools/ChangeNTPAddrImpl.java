/*
 * Plugs the NTP change single tool into the feedback table. Its third column, headed NTP Change,
 * shows each connected site's feedback or OK.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * Replaces the NTP server list of each site.
 */
public class ChangeNTPAddrImpl extends FeedbackImpl
{
	public ChangeNTPAddrImpl(String outdir) {
		super(outdir);
	}

	@Override
	public String getName() {
		return "Change NTP Address";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getFilePrefix() {
		return "ChangeNTPAddress";
	}

	@Override
	protected String getResultColumn() {
		return "NTP Change";
	}

	@Override
	protected ToolBase getNewSingleTool() {
		return new ChangeNTPAddrSingle();
	}
}
