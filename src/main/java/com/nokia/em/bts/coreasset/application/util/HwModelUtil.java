/*
 * Static helpers that read a site's cabinet units and their custom attributes to find a unit by
 * RP3 link position, classify units by type, release, indoor, single-box or plug-in flags, and
 * pick baseband units. Connection-list strings go through parseConnectionList, which splits the
 * entries and turns each one into an RP3LinkModel with generateRP3LinkModel. Both findUnit methods
 * compare such a model with the target through isSamePosition. The older-load lookup builds a
 * three-part string from per-unit attributes, or from the logical id, and feeds it through the
 * same parser. No state is kept between calls.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.configuration.Cabinet;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.configuration.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HwModelUtil {

	/**
	 * Holds the connection list of a commissioned unit; uncommissioned units are read from the
	 * detected list instead.
	 */
	public static final String SITECONF_PROPERTIES_CONNECTIONLIST = "connectionList";

	public static final String SITECONF_PROPERTIES_DETECTEDCONNECTIONLIST = "DetectedConnectionList";
	private static final String SITECONF_PROPERTIES_LINKMASTERID = "LinkMasterID";
	private static final String SITECONF_PROPERTIES_LINKMASTERRP3INTERFACE = "LinkMasterRP3Interface";
	private static final String SITECONF_PROPERTIES_POSITIONINCHAIN = "PositionInChain";

	/**
	 * Read only as the fallback source of link master number and chain position in
	 * findUnitByRP3LinkModelOlderThanLN70.
	 */
	public static final String SITECONF_PROPERTIES_LOGICAL_ID = "_logicalId";


	/**
	 * Returns the first unit whose type, name or type plus variant matches targetUnitType,
	 * ignoring case, and whose smallest parsed link is at the same position as the target; returns
	 * null when no unit matches.
	 */
	public static Unit findUnitByRP3LinkModelNewerThanLN70(Site site, String targetUnitType, RP3LinkModel targetRP3LinkModel) {
		for(Unit u : site.getCabinet().getUnits()){
			if(targetUnitType.equalsIgnoreCase(u.getUnitType()) || targetUnitType.equalsIgnoreCase(u.getUnitName()) || targetUnitType.equalsIgnoreCase(u.getUnitType()+u.getVariant())){
				String connectionList = null;
				if(u.getCommissionedStatus()){
					connectionList = u.getCustomAttributeValue(HwModelUtil.SITECONF_PROPERTIES_CONNECTIONLIST);
				} else {
					connectionList = u.getCustomAttributeValue(HwModelUtil.SITECONF_PROPERTIES_DETECTEDCONNECTIONLIST);
				}
				List<RP3LinkModel> rp3LinkModels = parseConnectionList(connectionList); 
				// Only element 0 is compared, which is the smallest link after the natural sort in
				// parseConnectionList.
				if(targetRP3LinkModel.isSamePosition(rp3LinkModels.get(0)))
					return u; // anyone is ok
			}
		}
		return null;
	}
	

	/**
	 * Uses the same type matching as the newer lookup, but takes the position from the
	 * LinkMasterID, LinkMasterRP3Interface and PositionInChain attributes, with one link per unit.
	 */
	public static Unit findUnitByRP3LinkModelOlderThanLN70(Site site, String targetUnitType, RP3LinkModel targetRP3LinkModel) {
		for(Unit u : site.getCabinet().getUnits()){
			if(targetUnitType.equalsIgnoreCase(u.getUnitType()) || targetUnitType.equalsIgnoreCase(u.getUnitName()) || targetUnitType.equalsIgnoreCase(u.getUnitType()+u.getVariant())){
				int LinkMasterNumber = 0;
				int LinkMasterRP3Interface = 0;
				int PositionInChain = 0;
				try{
					// The link master id is turned into an FSM or ESM number. A failure in any of
					// the three parses jumps to the catch, which overwrites all three values.
					LinkMasterNumber = generateLinkMasterNumber(site,Integer.parseInt(u.getCustomAttributeValue(HwModelUtil.SITECONF_PROPERTIES_LINKMASTERID)));
					LinkMasterRP3Interface = Integer.parseInt(u.getCustomAttributeValue(HwModelUtil.SITECONF_PROPERTIES_LINKMASTERRP3INTERFACE));
					PositionInChain = Integer.parseInt(u.getCustomAttributeValue(HwModelUtil.SITECONF_PROPERTIES_POSITIONINCHAIN));
				} catch(Exception e) {
					String logicId = null;
					logicId = u.getCustomAttributeValue(SITECONF_PROPERTIES_LOGICAL_ID); // e.g.001x01_rm_1
					logicId = logicId.replaceAll("[a-z]|[A-Z]", "");// e.g.00101__1
					// For 001x01_rm_1 the segments are 00101, an empty string and 1. This gives
					// link master number 101 and position 1, and the unit's own number is used as
					// the RP3 interface.
					String[] logicIdSegments = logicId.split("_");
					LinkMasterNumber = Integer.parseInt(logicIdSegments[0]);
					LinkMasterRP3Interface = u.getNumber();
					PositionInChain = Integer.parseInt(logicIdSegments[2]);
				}
				
				// The three-part form makes generateRP3LinkModel set the FSM id to 0. For example,
				// 101, 3 and 1 become "101.3.1".
				StringBuilder fakeConnectionList = new StringBuilder();
				fakeConnectionList.append(LinkMasterNumber);
				fakeConnectionList.append(".");
				fakeConnectionList.append(LinkMasterRP3Interface);
				fakeConnectionList.append(".");
				fakeConnectionList.append(PositionInChain);
				RP3LinkModel rp3LinkModel = generateRP3LinkModel(fakeConnectionList.toString());
				if(targetRP3LinkModel.isSamePosition(rp3LinkModel))
					return u; // anyone is ok
			}
		}
		return null;
	}

	public static RP3LinkModel generateRP3LinkModel(String conectionList) {
		RP3LinkModel rp3LinkModel = null;
		try {
			String[] rp3ModelInfos = conectionList.split("\\.");
			if (rp3ModelInfos.length == 3) {
				rp3LinkModel = new RP3LinkModel(Integer.valueOf(rp3ModelInfos[0]),// Link
																					// master
																					// Number
						0, Integer.valueOf(rp3ModelInfos[1]), // Link Master
																// Rp3 interface
						Integer.valueOf(rp3ModelInfos[2]));// position in chain
			} else { // newer than LN 7.0 load site file, rp3 interface is fsm
						// id
				rp3LinkModel = new RP3LinkModel(Integer.valueOf(rp3ModelInfos[0]),// Link
																					// master
																					// Number
						Integer.valueOf(rp3ModelInfos[1]), // FSM id
						Integer.valueOf(rp3ModelInfos[2]), // Link Master Rp3
															// interface
						Integer.valueOf(rp3ModelInfos[3]));// position in chain
			}
		} catch (Exception e) {
			// Null input, a non-numeric part or fewer than three parts all end here, and the
			// method returns null. Callers such as parseConnectionList must therefore skip null
			// models.
			Console.error("Exception occurred when parsing the connectionlist "
					+ conectionList);
		}
		return rp3LinkModel;

	}

	/**
	 * 
	 * @param site
	 * @param linkMasterId
	 *            : the unit id, the unit number
	 * @return the FSM number .
	 */
	public static int generateLinkMasterNumber(Site site, int linkMasterId) {
		for (Unit u : site.getCabinet().getUnits()) {
			String unitType = u.getUnitType();
			// Only FSM and ESM units are compared, by getId. The first match gives its unit
			// number, and with no match the result is 1.
			if ("FSM".equals(unitType) || "ESM".equals(unitType)) {
				if (u.getId() == linkMasterId)
					return u.getNumber();
			}
		}
		return 1;
	}

	public static List<RP3LinkModel> parseConnectionList(String connectionList) {
		// connectionList must be non-null, because the split below would throw and nothing here
		// catches it.
		List<RP3LinkModel> rp3LinkModels = new ArrayList<RP3LinkModel>();

		// entries of connectionList are separated by ';'
		// each entry is [link master number].[link master RP3 interface].[position in chain]
		// or [link master number].[FSM id].[link master RP3 interface].[position in chain]
		String[] connectionlistInfos = connectionList.split(";");
		// Each entry is parsed on its own, so one malformed entry is dropped without losing the
		// others.
		for (String connectionlistInfo : connectionlistInfos) {
			RP3LinkModel tmpRP3LinkModel = generateRP3LinkModel(connectionlistInfo);
			if (tmpRP3LinkModel != null)
				rp3LinkModels.add(tmpRP3LinkModel);
		}
		// Uses the natural order of RP3LinkModel, so element 0 is the smallest link that callers
		// rely on.
		Collections.sort(rp3LinkModels);
		return rp3LinkModels;
	}


	/**
	 * True as soon as one FSM is release 4, indoor and not single box; an empty cabinet gives
	 * false.
	 */
	public static boolean hasRel4IndoorBBModel(Cabinet cab){
		for(Unit u : cab.getUnits()){
			if("FSM".equals(u.getUnitType()) && isRelease4Unit(u) && isIndoorUnit(u) && !isSingleBoxUnit(u)){
				return true;
			}
		}
		return false;
	}
	public static boolean isIndoorUnit(Unit u) {
		String isIndoor = u.getCustomAttributeValue("FSM.Indoor");
		return "TRUE".equalsIgnoreCase(isIndoor);
	}

	public static boolean isRelease4Unit(Unit u) {
		String releaseStr = u.getCustomAttributeValue("HW.Release");
		// Compared as the exact string "4", so a value with spaces or another form does not count.
		return "4".equals(releaseStr);
	}
	
	public static boolean isRelease3Unit(Unit u) {
		String releaseStr = u.getCustomAttributeValue("HW.Release");
		if ("3".equals(releaseStr)) {
			return true;
		} else  {
			return false;
		}
	}	

	public static boolean isSingleBoxUnit(Unit u) {
		String isSingleBox =u.getCustomAttributeValue("Single.Box.Unit");
		return "TRUE".equalsIgnoreCase(isSingleBox);
	}
	public static boolean isRel3OutdoorUnit(Unit bbModel){
		if(isRelease3Unit(bbModel) && !isIndoorUnit(bbModel))
			return true;
		return false;
	}

    public static boolean isPluginUnit(Unit fsp) {
        return "TRUE".equalsIgnoreCase(fsp.getCustomAttributeValue("Plug.In.Unit"));
    }
    
    /**
     * A commissioned unit reads sModId, any other reads DetectedSmodId. An absent value gives 1,
     * and a non-numeric value throws NumberFormatException.
     */
    public static int getFspSmodId(Unit fsp){
		String smodId = null;
		if(fsp.getCommissionedStatus())
			smodId = fsp.getCustomAttributeValue("sModId");
		else
			smodId = fsp.getCustomAttributeValue("DetectedSmodId");
		return smodId==null?1:Integer.parseInt(smodId);
	}

	/**
	 * Chooses sModPort or DetectedSmodPort the same way as getFspSmodId, with 1 when the value is
	 * absent.
	 */
	public static int getFspNumber(Unit fsp){
		String smodPort  = null;
		if(fsp.getCommissionedStatus())
			smodPort = fsp.getCustomAttributeValue("sModPort");
		else
			smodPort = fsp.getCustomAttributeValue("DetectedSmodPort");
		return smodPort==null?1:Integer.parseInt(smodPort);
	}


    /**
     * Counts as another technology when ownedByThisBts is "false" in any case, or when the valid
     * unit name is 2G, 3G or LTE.
     */
    public static boolean isAnotherTechnology(Unit bbUnit) {
        if ("false".equalsIgnoreCase(bbUnit.getCustomAttributeValue("ownedByThisBts"))) {
            return true;
        }
        if ("2G".equalsIgnoreCase(getValidUnitName(bbUnit)) ||
            "3G".equalsIgnoreCase(getValidUnitName(bbUnit))    ||
                "LTE".equalsIgnoreCase(getValidUnitName(bbUnit))
                ) {
            return true;
        }
        return false;
    }

    /**
     * Treats a null, blank or "Coreasset_Unknown" name as absent and falls back to type plus
     * variant. For example, a blank name with type FSM and variant F gives "FSMF".
     */
    public static String getValidUnitName(Unit bbUnit) {
        if(bbUnit.getUnitName() != null && !bbUnit.getUnitName().trim().isEmpty() && !"Coreasset_Unknown".equals(bbUnit.getUnitName()))
            return bbUnit.getUnitName();
        String varient = "";
        if(bbUnit.getVariant() != null && !bbUnit.getVariant().trim().isEmpty() && !"Coreasset_Unknown".equals(bbUnit.getVariant()))
            varient = bbUnit.getVariant();
        return bbUnit.getUnitType()+varient;
    }

    public static boolean isRadioModuleUnit(Unit unit) {
        return "FR".equals(unit.getUnitType());
    }


    public static boolean isFSPModule(Unit u) {
        return "FSP".equals(u.getUnitType());
    }
    public static boolean isSystemModule(Unit u) {
        return "FSM".equals(u.getUnitType());
    }

    /**
     * Matches getUnitId against units of any type, while generateLinkMasterNumber matches getId on
     * FSM and ESM units only.
     */
    public static Unit getBBModel(Cabinet cabinet, int linkMasterId) {
        for(Unit u : cabinet.getUnits()) {
            if(u.getUnitId() == linkMasterId) {
                return u;
            }
        }
        return null;
    }

    /**
     * A lone FSM is returned whatever its FSM.Mode. Otherwise the first FSM with mode "Master"
     * wins, and with none, or with zero FSMs, the result is null.
     */
    public static Unit getMasterBBModel(Cabinet cabinet) {

        List<Unit> bbList = getAllBBModelUnits(cabinet);

        if(bbList.size() == 1) {
            return bbList.get(0);
        }

        for(Unit u : bbList) {
            if("Master".equals(u.getCustomAttributeValue("FSM.Mode")) ) {
                return u;
            }
        }

        return null;
    }

    public static List<Unit> getAllFSP(Cabinet cabinet) {
        List<Unit> list = new ArrayList<Unit>();
        for(Unit u: cabinet.getUnits()){
            if("FSP".equals(u.getUnitType())) {
                list.add(u);
            }
        }
        return list;
    }

    /**
     * Collects FSM units only, in cabinet order.
     */
    public static List<Unit> getAllBBModelUnits(Cabinet cabinet) {
        List<Unit> smLists = new ArrayList<Unit>();
        for(Unit u : cabinet.getUnits()) {
            if(isSystemModule(u)) {
                smLists.add(u);
            }
        }
        return smLists;
    }
}
