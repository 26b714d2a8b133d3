package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.configuration.Unit;

/**
 * A radio module and the baseband units it links to, for sites older than LN7.0: the link master
 * comes from the unit's LinkMasterID and the link interface from LinkMasterRP3Interface.
 */
public class RFModel
{
	protected Unit myUnit;

	public RFModel(Unit unit) {
		myUnit = unit;
	}

	/**
	 * A radio module is shared when its Shared attribute says TRUE.
	 */
	public boolean isShared() {
		return "TRUE".equalsIgnoreCase(myUnit.getCustomAttributeValue("Shared"));
	}

	/**
	 * The cabinet's master baseband unit, but null when its linkList lacks this module's
	 * interface.
	 */
	public Unit getRadioMaster() {
		Unit master = HwModelUtil.getMasterBBModel(myUnit.getCabinet());
		return isRadioMaster(master) ? master : null;
	}

	public int getLinkIdInterfaceForRadioMaster() {
		try {
			return Integer.parseInt(myUnit.getCustomAttributeValue("LinkMasterRP3Interface"));
		} catch (Exception e) {
			// A missing or non-numeric LinkMasterRP3Interface falls back to the unit's own number.
			return myUnit.getNumber();
		}
	}

	public Unit getLinkMaster() {
		try {
			return HwModelUtil.getBBModel(myUnit.getCabinet(), Integer.parseInt(myUnit.getCustomAttributeValue("LinkMasterID")));
		} catch (Exception e) {
			// Null when LinkMasterID is missing or not a number, or when the lookup throws.
			return null;
		}
	}

	/**
	 * A baseband unit is this module's radio master when its linkList (interfaces separated by
	 * ';') holds the interface the module is linked to.
	 */
	protected boolean isRadioMaster(Unit bbUnit) {
		if (bbUnit == null || bbUnit.getCustomAttributeValue("linkList") == null) {
			return false;
		}
		for (String link : bbUnit.getCustomAttributeValue("linkList").split(";")) {
			// Compared as text after trimming, so "2; 3" matches interface 3 but "03" does not.
			if (link.trim().equals(String.valueOf(getLinkIdInterfaceForRadioMaster()))) {
				return true;
			}
		}
		return false;
	}
}
