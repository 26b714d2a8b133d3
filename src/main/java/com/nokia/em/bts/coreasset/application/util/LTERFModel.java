/*
 * Radio-module model that works out which unit acts as its radio master and its link master from
 * the unit's RP3 connection list. getConnectionList and getSmallestConnectionList take the
 * commissioned connectionList, or the detected list for uncommissioned units, parsed through
 * HwModelUtil. The smallest link then drives isConnectedToFSP, getFSMNumber and the interface
 * reported for the radio master. getRadioMaster tries plug-in FSPs on the unit's links first, then
 * the master FSM, then a 3G baseband unit of another technology. Nothing is cached, so every call
 * reads the unit's attributes again.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.configuration.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class LTERFModel extends RFModel {

    /**
     * Within the same FSM number, a link on interface 6 sorts after links on every other
     * interface. All other pairs are ordered by the difference of getComparableNumber. For
     * example, two links of FSM 1 on interfaces 6 and 2 sort as 2, then 6.
     */
    class DetectedLinkComparator implements Comparator<RP3LinkModel> {
        @Override
        public int compare(RP3LinkModel o1, RP3LinkModel o2) {
            if (o1.getFSMNumber() == o2.getFSMNumber()) {
                if (o1.getInterfaceNumber() == 6 && o2.getInterfaceNumber() != 6) {
                    return 1;
                }
                if (o2.getInterfaceNumber() == 6 && o1.getInterfaceNumber() != 6) {
                    return -1;
                }
            }
            return o1.getComparableNumber() - o2.getComparableNumber();
        }


    }

    private DetectedLinkComparator detectedLinkComparator = new DetectedLinkComparator();

    public LTERFModel(Unit unit) {
        super(unit);
    }

    @Override
    public Unit getRadioMaster() {
        // The FSP path is taken only when the smallest link has an FSP number above 0.
        if (isConnectedToFSP()) {
            for (Unit fsp : HwModelUtil.getAllFSP(myUnit.getCabinet())) {
                if (HwModelUtil.isPluginUnit(fsp) && isConnectedToSpecifyFSP(fsp)) {
                    // An unknown linkList on a connected plug-in FSP ends the search with null
                    // instead of trying the remaining FSPs.
                    if ("Coreasset_Unknown".equals(fsp.getCustomAttributeValue("linkList"))) return null;
                    if (isRadioMaster(fsp)) {
                        return fsp;
                    }
                }
            }
        } else {
            if (isRadioMaster(HwModelUtil.getMasterBBModel(myUnit.getCabinet()))) {
                return HwModelUtil.getMasterBBModel(myUnit.getCabinet());
            }
        }

        // Fallback: a master FSM without linkList gives null. Otherwise the first baseband unit
        // owned by another technology and named 3G is returned.
        if(HwModelUtil.getMasterBBModel(myUnit.getCabinet()).getCustomAttributeValue("linkList") == null) return null;
        for (Unit u : HwModelUtil.getAllBBModelUnits(myUnit.getCabinet())) {
            if (HwModelUtil.isAnotherTechnology(u) && "3G".equalsIgnoreCase(HwModelUtil.getValidUnitName(u))) { //find 3G first
                return u;
            }
        }
        return null;
    }

    @Override
    public int getLinkIdInterfaceForRadioMaster() {
        // For a single-box master, the unit's own number is the interface. Otherwise the interface
        // comes from the smallest link.
        if(HwModelUtil.isSingleBoxUnit(HwModelUtil.getMasterBBModel(myUnit.getCabinet()))) {
            return myUnit.getNumber();
        }
        RP3LinkModel rp3Link = getSmallestConnectionList();
        return rp3Link.getInterfaceNumber();
    }

    public boolean isConnectedToSpecifyFSP(Unit fspModel) {
        List<RP3LinkModel> connectionList = getConnectionList();
        for (RP3LinkModel rp3LinkModel : connectionList) {
            // A link matches only when its FSP number equals the FSP's port and its FSM number
            // equals the FSP's sModId, either commissioned or detected.
            if ((rp3LinkModel.getFSPNumber() == HwModelUtil.getFspNumber(fspModel)) && (rp3LinkModel.getFSMNumber() == HwModelUtil.getFspSmodId(fspModel))) {
                return true;
            }
        }
        return false;
    }

    public List<RP3LinkModel> getConnectionList() {
        try {
            // An uncommissioned unit with a detected list gets the detected ordering, and a
            // commissioned unit gets natural order. Every other case, including any exception,
            // yields an empty list.
            if (!isCommissioned() && myUnit.getCustomAttributeValue("DetectedConnectionList") != null) {
                return getDetectedConnectionList();
            } else if (isCommissioned() && myUnit.getCustomAttributeValue("connectionList") != null) {
                List<RP3LinkModel> list = HwModelUtil.parseConnectionList(myUnit.getCustomAttributeValue("connectionList"));
                Collections.sort(list);
                return list;
            }
        } catch (Exception e) {
            Logger.getLogger(getClass()).error("Failed to get connect list", e);
        }
        return new ArrayList<RP3LinkModel>();
    }

    public RP3LinkModel getSmallestConnectionList() {
        try {
            if (!isCommissioned() && myUnit.getCustomAttributeValue("DetectedConnectionList") != null) {
                // An empty parsed list makes get(0) throw. The catch below logs it, and the method
                // returns a default RP3LinkModel.
                return getDetectedConnectionList().get(0);
            } else if (isCommissioned() && myUnit.getCustomAttributeValue("connectionList") != null) {
                List<RP3LinkModel> list = HwModelUtil.parseConnectionList(myUnit.getCustomAttributeValue("connectionList"));
                Collections.sort(list);
                return list.get(0);
            }
        } catch (Exception e) {
            Logger.getLogger(getClass()).error("Failed to get connect list", e);
        }
        return new RP3LinkModel();
    }

    public boolean isConnectedToFSP() {
        if (getSmallestConnectionList().getFSPNumber() > 0) {
            return true;
        }
        return false;
    }

    private List<RP3LinkModel> getDetectedConnectionList() {
        // Parse failures, and get(0) on an empty list, propagate to getConnectionList or
        // getSmallestConnectionList, which catch them.
        List<RP3LinkModel> list = HwModelUtil.parseConnectionList(myUnit.getCustomAttributeValue("DetectedConnectionList"));
        Collections.sort(list);
        // Re-sorted only for release 3 outdoor link masters; the first sort keeps the natural
        // order for ties. The link master's FSM comes from the smallest link, as in getFSMNumber,
        // but from this list, since getSmallestConnectionList would come back here.
        Unit linkMaster = HwModelUtil.getBBModel(myUnit.getCabinet(), HwModelUtil.hasRel4IndoorBBModel(myUnit.getCabinet()) ? list.get(0).getFSMNumber() : 1);
        if (linkMaster != null && HwModelUtil.isRel3OutdoorUnit(linkMaster)) {
            // links on interface 6 go after the other links of the same FSM
            Collections.sort(list, detectedLinkComparator);
        }
        return list;
    }

    @Override
    public Unit getLinkMaster() {
        // getBBModel matches the FSM number against unit ids, so a number with no matching unit
        // gives null.
        return HwModelUtil.getBBModel(myUnit.getCabinet(), getFSMNumber());
    }

    public int getFSMNumber() {
        // Without a release 4 indoor FSM, every unit is taken to hang off link master 1.
        return HwModelUtil.hasRel4IndoorBBModel(myUnit.getCabinet()) ? getSmallestConnectionList().getFSMNumber() : 1;
    }

    public boolean isCommissioned() {
        // A null status counts as uncommissioned, so such units read the detected list.
        return myUnit.getCommissionedStatus() == null ? false : myUnit.getCommissionedStatus();
    }

}
