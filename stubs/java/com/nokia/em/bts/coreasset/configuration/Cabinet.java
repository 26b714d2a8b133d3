/* Stand-in for the outside BTS framework: the cabinet of the site model, all its units. */
package com.nokia.em.bts.coreasset.configuration;

import java.util.ArrayList;
import java.util.List;

public class Cabinet
{
	private final List<Unit> myUnits = new ArrayList<Unit>();

	public List<Unit> getUnits() {
		return myUnits;
	}
}
