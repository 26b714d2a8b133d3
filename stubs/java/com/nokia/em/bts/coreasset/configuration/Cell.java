/* Stand-in for the outside BTS framework: a cell of the site model; _unitIds lists the ids of
 * the units that serve it, separated by ';'. */
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.message.DataChangeNotif;

import java.util.Arrays;

import org.w3c.dom.Element;

public class Cell extends ConfigObject
{
	Cell(BTSConfigurationManager manager, Element e) {
		super(manager, e);
	}

	@Override
	protected int getObjectType() {
		return DataChangeNotif.CELL;
	}

	public int getCellId() {
		return getId();
	}

	public String getGlobalCellId() {
		return getField("_globalCellId");
	}

	boolean isServedBy(Unit unit) {
		String ids = getField("_unitIds");
		return ids != null && Arrays.asList(ids.split(";")).contains(String.valueOf(unit.getId()));
	}

	public void block(ChangeStateAdapter listener, int priority) {
		changeState("block", listener, priority);
	}

	public void unblock(ChangeStateAdapter listener, int priority) {
		changeState("unblock", listener, priority);
	}
}
