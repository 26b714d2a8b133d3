/* Stand-in for the outside Poseidon framework: starts the runtime with the command line. */
package com.nokia.em.poseidon;

import com.nokia.em.poseidon.util.PCmdLineParams;

public final class PoseidonStarter
{
	private PoseidonStarter() {
	}

	public static void init(PCmdLineParams params) {
		PoseidonRuntime.getRuntime().setParameters(params);
	}
}
