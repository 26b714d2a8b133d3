/* Stand-in for the outside BTS framework: a unit of the site model. Its _state is a text
 * (working, degraded, faulty, resetting) that getState gives as the character code the tools
 * compare ('4' to '6', ':'). */
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.message.DataChangeNotif;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class Unit extends ConfigObject
{
	private static final List<String> STATES = Arrays.asList("working", "degraded", "faulty");

	private final Site mySite;

	Unit(BTSConfigurationManager manager, Element e, Site site) {
		super(manager, e);
		mySite = site;
	}

	@Override
	protected int getObjectType() {
		return DataChangeNotif.UNIT;
	}

	public int getUnitId() {
		return getInt("_unitId", getId());
	}

	public String getUnitType() {
		return getField("_unitType");
	}

	public String getUnitName() {
		return getField("_unitName");
	}

	public String getVariant() {
		return getField("_variant");
	}

	public int getNumber() {
		return getInt("_number", 0);
	}

	public String getSerialNro() {
		return getField("_serialNro");
	}

	public String getProductCode() {
		return getField("_productCode");
	}

	public String getDistName() {
		return getField("_distName");
	}

	public Boolean getCommissionedStatus() {
		return getField("_commissioned") == null ? null : Boolean.valueOf(getField("_commissioned"));
	}

	public int getState() {
		String state = getField("_state");
		if ("resetting".equalsIgnoreCase(state)) {
			return ':';
		}
		int i = STATES.indexOf(state == null ? "" : state.toLowerCase());
		return i < 0 ? 0 : '4' + i;
	}

	public Site getSite() {
		return mySite;
	}

	public Cabinet getCabinet() {
		return mySite.getCabinet();
	}

	/** The unit that holds this one, or null. */
	public Unit getParentUnit() {
		for (Unit u : getCabinet().getUnits()) {
			if (String.valueOf(u.getId()).equals(getField("_parentId"))) {
				return u;
			}
		}
		return null;
	}

	public List<Unit> getContainedUnits() {
		List<Unit> list = new ArrayList<Unit>();
		for (Unit u : getCabinet().getUnits()) {
			if (u.getParentUnit() == this) {
				list.add(u);
			}
		}
		return list;
	}

	public List<Integer> getContainedUnitIds() {
		List<Integer> list = new ArrayList<Integer>();
		for (Unit u : getContainedUnits()) {
			list.add(u.getId());
		}
		return list;
	}

	public List<Cell> getCells() {
		List<Cell> list = new ArrayList<Cell>();
		for (Cell c : mySite.getCells()) {
			if (c.isServedBy(this)) {
				list.add(c);
			}
		}
		return list;
	}

	public void block(ChangeStateAdapter listener) {
		changeState("block", listener, 0);
	}

	public void unblock(ChangeStateAdapter listener) {
		changeState("unblock", listener, 0);
	}
}
