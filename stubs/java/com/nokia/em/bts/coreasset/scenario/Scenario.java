/* Stand-in for the outside BTS framework: an operation run on a site. */
package com.nokia.em.bts.coreasset.scenario;

public interface Scenario
{
	void execute();

	void abort();
}
