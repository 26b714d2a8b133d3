/* Stand-in for the outside BTS framework: one performance measurement result. */
package com.nokia.em.bts.coreasset.scenario.performancemanagement;

import java.io.Serializable;

public class PMResult implements Serializable
{
	private static final long serialVersionUID = 1L;
}
