package com.nokia.em.bts.coreasset.application.tools;

/**
 * The remote connection tool: it is not run inside a batch, which only needs its type.
 */
public abstract class RemoteImpl extends ToolImpl
{
	public RemoteImpl(String outdir) {
		super(outdir);
	}
}
