/*
 * Plugs the block-faults single tool into the feedback table. Each site's row shows its status
 * and, when connected, its feedback or OK under the Result heading.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * Blocks a toggling fault in the commissioning file of each site.
 */
public class BlockFaultsImpl extends FeedbackImpl
{
	public BlockFaultsImpl(String outdir) {
		super(outdir);
	}

	@Override
	public String getName() {
		return "Block Toggling Faults";
	}

	@Override
	public String getVersion() {
		return "2.1";
	}

	@Override
	public String getFilePrefix() {
		return "BlockFaults";
	}

	@Override
	protected String getResultColumn() {
		return "Result";
	}

	@Override
	protected ToolBase getNewSingleTool() {
		return new BlockFaultsSingle();
	}
}
