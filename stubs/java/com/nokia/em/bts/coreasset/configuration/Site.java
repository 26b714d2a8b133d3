/* Stand-in for the outside BTS framework: the site of the model, with its cabinet and cells. */
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.message.DataChangeNotif;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Site extends ConfigObject
{
	private final Cabinet myCabinet = new Cabinet();
	private final List<Cell> myCells = new ArrayList<Cell>();

	Site(BTSConfigurationManager manager, Element e) {
		super(manager, e);
	}

	@Override
	protected int getObjectType() {
		return DataChangeNotif.SITE;
	}

	public Cabinet getCabinet() {
		return myCabinet;
	}

	public List<Cell> getCells() {
		return myCells;
	}

	/** The cell with that id, or null. */
	public Cell getCell(int id) {
		for (Cell c : myCells) {
			if (c.getCellId() == id) {
				return c;
			}
		}
		return null;
	}

	@Override
	public int getId() {
		return getInt("_bsId", 0);
	}

	public String getName() {
		return getField("_name");
	}

	public String getNetworkType() {
		return getField("_networkType");
	}

	/** 37 not commissioned ... 41 on air. */
	public int getOperationalState() {
		return getInt("_operationalState", -1);
	}

	/** The id of the unit that is the O&M master. */
	public int getOMMaster() {
		return getInt("_omMaster", 0);
	}

	public void block(ChangeStateAdapter listener) {
		changeState("block", listener, 0);
	}

	public void unblock(ChangeStateAdapter listener) {
		changeState("unblock", listener, 0);
	}
}
