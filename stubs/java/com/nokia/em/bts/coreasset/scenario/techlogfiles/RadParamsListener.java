/* Stand-in for the outside BTS framework: hears R&D parameters read, set or reset. */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.util.Map;

public interface RadParamsListener
{
	void paramsGetSuccessful(Map<Long, Long> radParams);

	void paramsGetFailed(int reason);

	void paramsSet(int result);
}
