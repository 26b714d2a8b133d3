package com.nokia.em.bts.coreasset.application.tools;

/**
 * The console tool: it is not run inside a batch, which only needs its type.
 */
public abstract class ConsoleImpl extends ToolImpl
{
	/**
	 * Only passes the output directory on.
	 */
	public ConsoleImpl(String outdir) {
		super(outdir);
	}
}
