/* Stand-in for the outside BTS framework: one licence of a site. */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import java.io.Serializable;

public class LicenceQueryData implements Serializable
{
	private static final long serialVersionUID = 1L;
}
