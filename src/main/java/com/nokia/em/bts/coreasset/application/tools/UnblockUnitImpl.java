package com.nokia.em.bts.coreasset.application.tools;

/**
 * Unblocks a unit of each site; the same table as BlockUnitImpl with its own result column.
 */
public class UnblockUnitImpl extends BlockUnitImpl
{
	public UnblockUnitImpl(String outdir)
	{
		super(outdir);
	}

	@Override
	public String getName()
	{
		return "Unblock Unit";
	}

	@Override
	public String getFilePrefix()
	{
		return "UnblockUnit";
	}

	@Override
	protected String getResultColumn()
	{
		return "Unit Unblocked";
	}

	@Override
	protected ToolBase getNewSingleTool()
	{
		// This is the same single tool that ResetUnitImpl uses; the operation passed here makes it
		// unblock the unit.
		return new ResetUnitSingle(ResetUnitSingle.Operation.UNBLOCK);
	}
}
