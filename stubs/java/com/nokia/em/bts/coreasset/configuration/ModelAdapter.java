/* Stand-in for the outside BTS framework: a listener of the building of the site model that ignores every callback. */
package com.nokia.em.bts.coreasset.configuration;

public class ModelAdapter
{
	public void buildSucceeded() {
	}

	public void buildFailed() {
	}
}
