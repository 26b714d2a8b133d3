package com.nokia.em.bts.coreasset.application.tools;

/**
 * Resets a unit of each site; the same table as BlockUnitImpl with its own result column.
 */
public class ResetUnitImpl extends BlockUnitImpl
{
	public ResetUnitImpl(String outdir)
	{
		super(outdir);
	}

	@Override
	public String getName()
	{
		return "Reset Unit";
	}

	@Override
	public String getFilePrefix()
	{
		return "ResetUnit";
	}

	@Override
	protected String getResultColumn()
	{
		return "Unit Reset";
	}

	@Override
	protected ToolBase getNewSingleTool()
	{
		// This is the same single tool that UnblockUnitImpl uses; the operation passed here makes
		// it reset the unit.
		return new ResetUnitSingle(ResetUnitSingle.Operation.RESET);
	}
}
