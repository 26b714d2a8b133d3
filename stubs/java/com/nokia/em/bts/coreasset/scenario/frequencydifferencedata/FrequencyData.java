/* Stand-in for the outside BTS framework: one frequency difference sample of a site. */
package com.nokia.em.bts.coreasset.scenario.frequencydifferencedata;

import java.io.Serializable;

public class FrequencyData implements Serializable
{
	private static final long serialVersionUID = 1L;
}
