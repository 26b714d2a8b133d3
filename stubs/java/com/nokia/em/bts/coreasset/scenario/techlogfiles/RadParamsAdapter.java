/* Stand-in for the outside BTS framework: a listener of R&D parameters read, set or reset that ignores every callback. */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.util.Map;

public class RadParamsAdapter implements RadParamsListener
{
	public void paramsGetSuccessful(Map<Long, Long> radParams) {
	}

	public void paramsGetFailed(int reason) {
	}

	public void paramsSet(int result) {
	}
}
