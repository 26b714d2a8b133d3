/*
 * Resets, blocks or unblocks one hardware unit chosen from the command line. run checks the type,
 * number and priority arguments, connects if no connection was passed in, and finds the unit in
 * the site model either by number or by a dotted connection list. FYG units, and radio modules
 * since LTE16A, are reset through a reset-module scenario. Every other unit goes through a
 * sequence: optionally block cells, block the unit (or the whole site when the unit holds the O&M
 * master), unblock it, then unblock the cells. Each asynchronous request gets a listener that sets
 * the shared myNotified flag and notifies a shared lock, and run waits on that lock for up to
 * myTimeout. Cells are handled by one thread each, and blockCells waits on a counter until every
 * thread has finished.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.BTSInformation;
import com.nokia.em.bts.coreasset.application.util.ConnectionInformation;
import com.nokia.em.bts.coreasset.application.util.Console;
import com.nokia.em.bts.coreasset.application.util.ExitCode;
import com.nokia.em.bts.coreasset.application.util.HwModelUtil;
import com.nokia.em.bts.coreasset.application.util.LTERFModel;
import com.nokia.em.bts.coreasset.application.util.ProductInfo;
import com.nokia.em.bts.coreasset.application.util.RFModel;
import com.nokia.em.bts.coreasset.application.util.RP3LinkModel;
import com.nokia.em.bts.coreasset.configuration.Cell;
import com.nokia.em.bts.coreasset.configuration.ChangeStateAdapter;
import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.coreasset.configuration.Unit;
import com.nokia.em.bts.coreasset.message.DataChangeNotif;
import com.nokia.em.bts.coreasset.scenario.ScenarioManager;
import com.nokia.em.bts.coreasset.scenario.ScenarioManagerImpl;
import com.nokia.em.bts.coreasset.scenario.gpsmanagement.ResetModuleListener;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.connection.BTSNotificationListener;
import com.nokia.em.bts.rp.master.message.BTSMessage;
import com.nokia.em.poseidon.util.PCmdLineParams;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Per-run state lives in instance fields that the listeners read and write, so one instance
 * handles one run at a time; reset() restores the priority and the three flags between runs.
 */
public class ResetUnitSingle extends ToolBase  {
    private static final String ARG_RESETCELL = "resetcell";
    private static final String ARG_TYPE = "type";
    private static final String ARG_NUMBER = "number";
    private static final String PRIORITY_LOW = "low";
    private static final String PRIORITY_HIGH = "high";
    private static final String ARG_PRIORITY = "priority";
    /**
     * Compared with Unit.getUnitType() to route a unit to the reset-module scenario instead of
     * block and unblock.
     */
    private static final String GPS_TYPE = "FYG";
    public static final String SITECONF_PROPERTIES_LOGICAL_ID = "_logicalId";
    /**
     * Element names looked up in the XML data of a data-change notification by UnitStateListener;
     * a state equal to RESETTING does not count as a finished reset.
     */
    private static final String NODE_ID = "_id";
    private static final String NODE_STATE = "_state";
    private static final String NODE_EXIST = "_exist";
    private static final String RESETTING = "resetting";

    /**
     * BLOCK stops after blocking, and UNBLOCK skips the blocking step. RESET either uses the
     * reset-module scenario or does a block followed by an unblock. The adapters also use BLOCK
     * and UNBLOCK to choose which blocking state to poll for.
     */
    enum Operation {
        RESET,
        BLOCK,
        UNBLOCK
    }

    /**
     * Set from isAfterRL70 once connected; chooses between the NewerThanLN70 and OlderThanLN70
     * unit lookups and between LTERFModel and RFModel in isRadioMaster.
     */
    private boolean isNewerThanLN70 = false;
    /**
     * Passed only to Cell.block and Cell.unblock; it is 50 by default, 63 for "high" and 49 for
     * "low".
     */
    private int myPriority = 50;
    /**
     * Written by the listeners while holding the lock, and read by run under the same lock just
     * before it waits, so a reply that arrives before wait() skips the wait instead of being lost.
     */
    private boolean myNotified = false;
    /**
     * Volatile because UnitStateListener sets it on the notification thread while
     * ResetUnitListener.moduleReseted polls it from another thread.
     */
    private volatile boolean myStateChanged = false;
    /**
     * True when the unit is, or contains, the O&M master; the site is then blocked and unblocked
     * in place of the unit, and all cells of the site are blocked first.
     */
    private boolean myResetSite = false;
    /**
     * Count of cell threads in blockCells that have not finished yet; each thread decrements it
     * once while holding lockAll.
     */
    private int myCellCount = 0;
    private Operation myOperation;
    /**
     * Prefix for the adapters' error messages, set just before each block or unblock request.
     */
    private String myOperationText = "";
    private String myAddress;

    /**
     * The operation is fixed for the life of the instance; only the flags are restored by reset().
     */
    public ResetUnitSingle(Operation operation) {
        myOperation = operation;
    }

    @Override
    protected void reset() {
        // myCellCount and myOperationText are not restored here; they are set again before each
        // use.
        myPriority = 50;
        myNotified  = false;
        myResetSite = false;
        myStateChanged = false;
    }

    @Override
    public OperationResult run(ConnectionInformation c, BTSInformation btsInformation, PCmdLineParams args) {
        // Bounds every lock wait below, including each cell thread's wait in blockCells.
        myTimeout = 300000; // default timeout=300s

        ConnectionInformation connectionInfo = c;

        // parse common parameters
        parseCommonParamsFrom(args);

        myAddress = btsInformation.getBTSAddress();
        String username = btsInformation.getUserName();
        String password = btsInformation.getPassword();
        Map<String, String> credentials = getCredentialsFrom(args);
        OperationResult result = new OperationResult();

        // get parameters
        String unitType = args.getFirstValue(ARG_TYPE);
        // Missing arguments end the run before any connection is opened, with
        // COMMON_INVALID_PARAMETERS.
        if (unitType == null) {
            Console.error("Missing unit type");
            result.setOK(false);
            result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
            return result;
        }

        String number = args.getFirstValue(ARG_NUMBER);
        if (number == null) {
            Console.error("Missing number");
            result.setOK(false);
            result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
            return result;
        }

        boolean resetCell  = args.isDefined(ARG_RESETCELL); // blocking cell or resetting cell module

        int unitNumber = 0;
        RP3LinkModel rp3LinkModel = null;
        String conectionList = "";
        try{
            // A plain integer such as "2" selects the unit by number. Anything Integer.valueOf
            // rejects, for example "1.2.3", lands in the catch and is parsed as a connection list.
            unitNumber = Integer.valueOf(number);
        }catch(Exception e){
            // not a plain number: treat it as a connection list
            conectionList = number;
            // rp3LinkModel stays null on the number path; later code uses that null to choose the
            // lookup and the display text.
            rp3LinkModel = generateRP3LinkModel(conectionList);
            if(rp3LinkModel == null){
                Console.error("The type or number is invalid");
                result.setOK(false);
                result.setExitCode(ExitCode.COMMON_INVALID_PARAMETERS);
                return result;
            }
        }

        // get priority
        String prio = args.getFirstValue(ARG_PRIORITY);
        // Any other value, or no value, keeps the priority that reset() left, which is 50.
        if (PRIORITY_HIGH.equalsIgnoreCase(prio)) {
            myPriority = 63;
        }
        else if (PRIORITY_LOW.equalsIgnoreCase(prio)) {
            myPriority = 49;
        }

        // connect to BTS
        boolean disconnect = false;
        // disconnect is true only when the connection was opened here; it is passed to each
        // disconnect call on the way out.
        if (connectionInfo == null) {
            connectionInfo = connect(myAddress, username, password, credentials);
            disconnect = true;
        }

        if (connectionInfo.isConnected()) {
            // Must be set before the unit lookup and before isBlockable, which both depend on it.
            isNewerThanLN70 = isAfterRL70(connectionInfo);

            BTSConnection connection = connectionInfo.getConnection();

            Site site = connectionInfo.getSite();
            // A site already held by the connection is reused; otherwise the hardware model is
            // built from the connection.
            if(site == null){
                site = buildHWModel(connection);
            }

            result.setOperationalState(getOperationalStateText(site));
            result.setAddress(connectionInfo.getAddress());

            if (site == null) {
                Console.error("Failed to get HW data from " + myAddress);
                result.setOK(false);
                result.setExitCode(ExitCode.OBJECT_OPERATION_HW_MODEL_MISSING);
                disconnect(connectionInfo, disconnect);
                return result;
            }

            // One lock object is shared by every unit, site and reset listener created in this
            // run; each wait below pairs with a notify from one of them.
            Object lock = new Object();
            Unit unit = null;
            // Lookup exceptions are only logged; unit stays null and the not-found branch below
            // reports it.
            try {
                if (rp3LinkModel == null) {
                    unit = findUnitByNumber(unitType, unitNumber, site);
                } else {
                    if(isNewerThanLN70){
                        unit = HwModelUtil.findUnitByRP3LinkModelNewerThanLN70(site, unitType, rp3LinkModel);
                    }else{
                        unit = HwModelUtil.findUnitByRP3LinkModelOlderThanLN70(site, unitType, rp3LinkModel);
                    }
                }
            } catch (Exception e) {
                Console.error("Exception occurred when finding the " + unitType + (rp3LinkModel == null ? unitNumber : conectionList));
            }

            if (unit == null) {
                Console.error("Unable to find " + unitType + (rp3LinkModel == null ? unitNumber : conectionList));
                result.setOK(false);
                result.setExitCode(ExitCode.OBJECT_OPERATION_NOT_FOUND);
                disconnect(connectionInfo, disconnect);
                return result;
            }

            // For example, a unit named "ABC" found by number 2 shows as "ABC2", and one found by
            // "1.2.3" shows as "ABC1.2.3".
            String unitName = getUnitName(unit)+getNumberOrConnectionlistForDisplay(rp3LinkModel, conectionList, unit);

            //reset unit
            if (myOperation == Operation.RESET) {
              // GPS (FYG) units, and since LTE16A also radio modules, are reset through the
              // reset-module scenario and return here. They never go through block and unblock.
              if ( GPS_TYPE.equals(unit.getUnitType()) || (ProductInfo.isSinceLTE16A(connectionInfo.getProduct()) && HwModelUtil.isRadioModuleUnit(unit))) {

                // Units that are not radio modules always pass. A shared radio module passes only
                // if its radio master qualifies in isRadioMaster.
                if ( !isBlockable(unit) ) {
                  Console.error("Unable to reset because only radio master technology can reset radio module");
                  result.setOK(false);
                  result.setExitCode(ExitCode.BLOCK_UNIT_UNBLOCKABLE_SLAVE);
                  disconnect(connectionInfo, disconnect);
                  return result;
                }

                // Cleared before the listener and the scenario start, so a flag left by an earlier
                // step cannot end the wait early.
                myNotified = false;
                Console.info("Resetting " + unitName + " ...");

                // register unit listener
                UnitStateListener stateListener = new UnitStateListener(unit);
                // Subscribed before the scenario runs so that no unit-state notification is
                // missed; it sets myStateChanged, which ResetUnitListener.moduleReseted waits for.
                connection.subscribeNotification(stateListener);

                //start reset operation
                ScenarioManager manager = new ScenarioManagerImpl(connectionInfo.getConnection());
                manager.getResetModuleScenario(new ResetUnitListener(unit, result, lock), unit.getUnitId()).execute();

                // The flag is checked inside the synchronized block. If the listener already
                // replied, the wait is skipped; otherwise it lasts at most myTimeout. An interrupt
                // falls through to the check below.
                synchronized (lock) {
                    try {
                        if (!myNotified)
                            lock.wait(myTimeout);
                    }
                    catch (Exception e) {

                    }
                }

                // A timeout sets only the exit code; the result's OK flag is not changed here.
                if (!myNotified) {
                    Console.error("Reset " + unitName + " timeout");
                    result.setExitCode(ExitCode.COMMON_TIMEOUT);
                } else if (result.isOK()) {
                    Console.info(unitName + " successfully reset");
                }

                connection.unsubscribeNotification(stateListener);
                disconnect(connectionInfo, disconnect);
                return result;
              }
              else {
                boolean isOMMaster = true;

                // The unit counts as O&M master if its own id or any contained unit id equals
                // site.getOMMaster(). For example, a unit with id 5 containing 7 and 8 counts when
                // the O&M master is 8.
                if ( site.getOMMaster() != unit.getId() ) {
                  isOMMaster = false;
                  for (Integer i : (List<Integer>) unit.getContainedUnitIds() ) {
                    if ( site.getOMMaster() == i ) {
                      isOMMaster = true;
                      break;
                    }
                  }
                }

                if(isOMMaster){ //OM master unit could be any unit
                  // Forcing resetCell makes the cell step below take every cell of the site, not
                  // only this unit's cells.
                  myResetSite = true;
                  resetCell = true;
                  Console.info(unitName + " is O&M master. Site reset needed.");
                }
                
              }
            }
            else {
              resetCell  = false; // only block/unblock so no need to reset cell
            }

            // for block/unblock unit
            ChangeStateAdapter blockListener = new ChangeStateAdapterImpl(unit, lock, result, Operation.BLOCK, unitName);
            ChangeStateAdapter unBlockListener = new ChangeStateAdapterImpl(unit, lock, result, Operation.UNBLOCK, unitName);

            // blocking cell?
            if (resetCell) {
                List<Cell> cells = null;
                if ( myResetSite ) {
                  // A site reset takes all cells of the site; otherwise only the unit's own cells
                  // are taken.
                  cells = site.getCells();
                }
                else {
                  cells = unit.getCells();
                }

                if (cells.size() == 0) {
                    Console.info("No cells found");
                }
                else {
                    // Returns only after every cell thread has finished or timed out, so cells are
                    // blocked before the unit or site.
                    blockCells(cells, true);
                }
            }

            if (myResetSite) {
              // block site (blocking state 57 = unblocked, 55 = blocked)
              if ( site.getBlockingState() == 57 ) {
                // A site in any state other than 57 is reported as already blocked, and no request
                // is sent.
                Console.info("Blocking site...");
                myNotified = false;
                myOperationText = "Blocking ";
                // The adapter polls the site once per second and notifies only after the site
                // reads 55.
                site.block(new SiteChangeStateAdapterImpl(site, lock, result, Operation.BLOCK, unitName));

                synchronized (lock) {
                  try {
                    if (!myNotified)
                      lock.wait(myTimeout);
                  }
                  catch (Exception e) {
                    // ignore
                  }
                }

                // A failed or denied request has already set result to not OK with
                // OBJECT_OPERATION_FAILED.
                if ( !result.isOK()) {
                  disconnect(connectionInfo, disconnect);
                  return result;
                }
                if (myNotified) {
                  Console.info("Site blocked");
                }
                else {
                  // Unlike the unit path, a site block timeout does not return; the run goes on to
                  // unblock with COMMON_TIMEOUT already set.
                  result.setExitCode(ExitCode.COMMON_TIMEOUT);
                  Console.error("Site block request timeout");
                }
              }
              else {
                Console.info("Site already blocked");
              }
            }
            else {
              // block unit if not only resetting cell
              if (myOperation != Operation.UNBLOCK) {
                // Reached for RESET and BLOCK. Only a unit in state 57 gets a block request.
                if ( unit.getBlockingState() == 57 ) {
                  Console.info("Blocking " + unitName + "...");
                  myNotified = false;
                  myOperationText = "Blocking ";

                  // Checked before the request is sent. When resetCell is true, the cells blocked
                  // above are unblocked again before returning.
                  if ( !isBlockable(unit) ) {
                    Console.error("Unable to block "+unitName +" because only radio master can block radio module");
                    result.setOK(false);
                    result.setExitCode(ExitCode.BLOCK_UNIT_UNBLOCKABLE_SLAVE);
                    if (resetCell)
                        blockCells(unit.getCells(), false);
                    disconnect(connectionInfo, disconnect);
                    return result;

                  }

                  unit.block(blockListener);

                  synchronized (lock) {
                    try {
                      if (!myNotified)
                        lock.wait(myTimeout);
                    }
                    catch (Exception e) {
                      // ignore
                    }
                  }

                  if ( !result.isOK() ){
                    disconnect(connectionInfo, disconnect);
                    return result;
                  }

                  // A unit block timeout ends the run, so no unblock is attempted.
                  if (!myNotified) {
                    result.setExitCode(ExitCode.COMMON_TIMEOUT);
                    Console.error(unitName + " block request timeout");
                    disconnect(connectionInfo, disconnect);
                    return result;
                  }
                  else {
                    Console.info(unitName + " blocked");
                  }

                }
                else {
                  Console.info(unitName + " already blocked");
                }
              }
            }

            // unblock site or unit
            if ( myResetSite ) {
              // For a site reset the unblock request is sent whether or not the block step above
              // sent a request.
              Console.info("Unblocking site...");
              myNotified = false;
              myOperationText = "Unblocking ";
              site.unblock(new SiteChangeStateAdapterImpl(site, lock, result, Operation.UNBLOCK, unitName));

              synchronized (lock) {
                try {
                  if (!myNotified)
                    lock.wait(myTimeout);
                }
                catch (Exception e) {
                  // ignore
                }
              }

              if ( !result.isOK()) {
                disconnect(connectionInfo, disconnect);
                return result;
              }
              if (myNotified) {
                Console.info("Site unblocked");
              }
              else {
                result.setExitCode(ExitCode.COMMON_TIMEOUT);
                Console.error("Site unblock request timeout");
                disconnect(connectionInfo, disconnect);
                return result;
              }
            }
            else {
              if (myOperation != Operation.BLOCK) {
                // Reached for RESET and UNBLOCK. Only a unit in state 55 gets an unblock request.
                if ( unit.getBlockingState() == 55 ) {
                  Console.info("Unblocking " + unitName + "...");
                  myNotified = false;
                  myOperationText = "Unblocking ";
                  unit.unblock(unBlockListener);

                  synchronized (lock) {
                    try {
                      if (!myNotified)
                        lock.wait(myTimeout);
                    }
                    catch (Exception e) {
                      // ignore
                    }
                  }

                  if ( !result.isOK()) {
                    disconnect(connectionInfo, disconnect);
                    return result;
                  }

                  if (!myNotified) {
                    result.setExitCode(ExitCode.COMMON_TIMEOUT);
                    Console.error(unitName + " unblock request timeout");
                    disconnect(connectionInfo, disconnect);
                    return result;
                  }
                  else {
                    Console.info(unitName + " unblocked");
                  }
                }
                else {
                  Console.info(unitName + " already unblocked");
                }

                // Cells are unblocked only after the unit itself is unblocked. This branch is not
                // taken for a site reset, so site cells are not unblocked here.
                if (resetCell)
                    blockCells(unit.getCells(), false);
              }
            }

            if (myResetSite) {
              // For a site reset, only the start is reported here, not completion.
              Console.info("Site reset started");
            }
            else {
              if (myOperation == Operation.RESET) {
                Console.info(unitName + " successfully reset");
              }
            }

            disconnect(connectionInfo, disconnect);
        }
        else {
            // The connection could not be used, so the result is filled in without touching the
            // site model.
            createUnconnectedResult(result, connectionInfo);
        }

        return result;
    }

    private String getUnitName(Unit unit){
        // Falls back to type plus variant when the name is null or blank; for example, type "FYG"
        // with variant "A" gives "FYGA". A null type becomes the text "null".
        return unit.getUnitName() != null && unit.getUnitName().trim().length() > 0 ? unit.getUnitName() : new StringBuilder(unit.getUnitType()+"").append(unit.getVariant()).toString();
    }

    private String getNumberOrConnectionlistForDisplay(RP3LinkModel rp3LinkModel, String conectionList, Unit unit){
        // By number, the unit's own number is shown; by connection list, the list is shown exactly
        // as typed.
        return rp3LinkModel == null?String.valueOf(unit.getNumber()):conectionList;
    }

    private Unit findUnitByNumber(String unitType, int unitNumber, Site site){
        // Searches only the site cabinet's units. The type argument matches the unit type, the
        // unit name or type plus variant, ignoring case, and the number must be equal. The loop
        // does not stop, so the last matching unit wins.
        Unit unit = null;
        for(Unit u : site.getCabinet().getUnits()){
            if((unitType.equalsIgnoreCase(u.getUnitType())
                    || unitType.equalsIgnoreCase(u.getUnitName())
                    || unitType.equalsIgnoreCase((u.getUnitType()+"")+u.getVariant())
                    )
                    && unitNumber == u.getNumber()){
                unit = u;
            }
        }
        return unit;
    }

    private RP3LinkModel generateRP3LinkModel(String conectionList){
        RP3LinkModel rp3LinkModel = null;
        try{
            String[] rp3ModelInfos = conectionList.split("\\.");
            if(rp3ModelInfos.length == 3){
                rp3LinkModel = new RP3LinkModel(Integer.valueOf(rp3ModelInfos[0]), 0, Integer.valueOf(rp3ModelInfos[1]), Integer.valueOf(rp3ModelInfos[2]));
            }else{
                rp3LinkModel = new RP3LinkModel(Integer.valueOf(rp3ModelInfos[0]), Integer.valueOf(rp3ModelInfos[1]), Integer.valueOf(rp3ModelInfos[2]), Integer.valueOf(rp3ModelInfos[3]));
            }
        }catch(Exception e){
            // Fewer than three parts, or a part that is not a number, throws inside the try; the
            // error is logged and null is returned.
            Console.error("Exception occurred when parsing the connectionlist " + conectionList);
        }
        return rp3LinkModel;
    }

    /**
     * Starts one thread per cell, each with its own lock and timeout flag. The calling thread then
     * waits on lockAll until the counter drops to zero, and an empty list returns at once.
     */
    private void blockCells(List<Cell> cellList, final boolean blocking) {

        final Object lockAll = new Object();
        // Set before any thread starts, so every decrement counts down from the full list size.
        myCellCount = cellList.size();

        for (Cell cell : cellList) {
            final Cell c = cell;

            final Object lock = new Object();

            // A one-element array, because an anonymous class can only capture effectively final
            // locals. true means that no reply has come yet.
            final boolean[] timeout = new boolean[1];
            timeout[0] = true;

            // All three callbacks log, then clear the flag and notify under the cell's lock, so
            // the thread's wait ends on success, failure or denial alike.
            final ChangeStateAdapter listener = new ChangeStateAdapter() {
                @Override
                public void stateChangeCompleted() {
                    Console.info("Cell " + c.getGlobalCellId() + " " + (blocking ? "blocked" : "unblocked"));
                    synchronized (lock) {
                        lock.notify();
                        timeout[0] = false;
                    }
                }

                @Override
                public void stateChangeFailed(int intNackReason) {
                    Console.error((blocking ? "Blocking" : "Unblocking") + " cell " + c.getGlobalCellId() + " failed");

                    synchronized (lock) {
                        lock.notify();
                        timeout[0] = false;
                    }
                }

                @Override
                public void stateChangeRequestDenied(int reason) {
                    Console.error((blocking ? "Blocking" : "Unblocking") + " cell " + c.getGlobalCellId() + " denied");

                    synchronized (lock) {
                        lock.notify();
                        timeout[0] = false;
                    }
                }
            };

            Thread blockthread = new Thread() {
                @Override
                public void run() {

                    // Only a cell in the opposite state gets a request; for example, blocking a
                    // cell already at 55 only logs "already blocked".
                    if ((blocking && c.getBlockingState() == 57) ||
                         (!blocking && c.getBlockingState() == 55)){
                         // Set to true before the request so that the thread waits unless the
                         // listener has already replied.
                         timeout[0] = true;
                         Console.info((blocking ? "Blocking" : "Unblocking") + " cell " + c.getGlobalCellId() + "...");

                         if (blocking)
                            c.block(listener, myPriority);
                         else
                            c.unblock(listener, myPriority);

                         synchronized (lock) {
                            try {
                                // A reply that came before this point has already cleared the
                                // flag, so the wait is skipped.
                                if (timeout[0])
                                    lock.wait(myTimeout);
                            }
                            catch (Exception e) {// ignore
                            }
                         }// end synchronized

                         if (timeout[0])
                            Console.error("Cell " + c.getGlobalCellId() + (blocking ? " block " : " unblock ") + "request timeout");
                    }// end if
                    else {
                         Console.info("Cell " + c.getGlobalCellId() + " already " + (blocking ? "blocked" : "unblocked"));
                    }

                    // Every thread decrements exactly once, whether or not it sent a request, so
                    // the count reaches zero after cellList.size() decrements.
                    synchronized (lockAll) {
                        myCellCount--;
                        lockAll.notify();
                    }
                }

            };

            blockthread.start();
        }// end for

        if (cellList.size() > 0) {
            // The count is checked again after each wake-up, because any thread's notify, or a
            // spurious wake-up, ends wait(). This wait has no limit and relies on each thread's
            // own myTimeout wait.
            do {
                synchronized (lockAll) {
                    try {
                        if (myCellCount > 0)
                            lockAll.wait();
                    }
                    catch (Exception e) {

                    }
                }
            } while (myCellCount > 0);
        }
    }


    private boolean isBlockable(Unit unit) {

    // Any unit that is not a radio module can be blocked or reset; radio modules depend on
    // isRadioMaster.
    if ( !HwModelUtil.isRadioModuleUnit(unit) ) {
      return true;
    }

    return isRadioMaster(unit);

  }

  /**
   * An unshared radio module returns true, and a shared one with no radio master returns false. An
   * FSP master counts only if it is among the units of its cabinet's master BB model, compared by
   * identity. Any other master counts when its FSM.Mode attribute is "Master", ignoring case.
   */
  private boolean isRadioMaster(Unit unit) {
    RFModel rfModel = null;

    if (isNewerThanLN70)
      rfModel = new LTERFModel(unit);
    else
      rfModel = new RFModel(unit);

    if ( !rfModel.isShared() ) {
      return true;
    }

    Unit sm = rfModel.getRadioMaster();

    if ( sm == null ) {
      return false;
    }

    //FSPs
    if ( HwModelUtil.isFSPModule(sm)) {
    Unit bbModel = HwModelUtil.getMasterBBModel(sm.getCabinet());

    for ( Object u : bbModel.getContainedUnits() ){
      if ( u == sm ) {
        return true;
      }
    }

    return false;
    }
    else {
      return "Master".equalsIgnoreCase(sm.getCustomAttributeValue("FSM.Mode"));
    }

  }

    @Override
    protected String getDefaultConnectionType(){
        return "write";
    }

    /**
     * Listens for a site block or unblock request. On completion it polls the site until the
     * target state is reached and then wakes run. On failure or denial it marks the result failed
     * and wakes run at once.
     */
    class SiteChangeStateAdapterImpl extends ChangeStateAdapter {
      private Object lock;
      private Site oriSite;
      private OperationResult result;
      private Operation oper;
      private String unitName;

      public SiteChangeStateAdapterImpl(Site s, Object l, OperationResult res, Operation o, String name) {
        oriSite = s;
        lock = l;
        result = res;
        oper = o;
        unitName = name;
      }

      @Override
      public void stateChangeCompleted() {
        // Blocks this callback thread, polling once per second with no limit, until the site reads
        // 55 for BLOCK or 57 for UNBLOCK; run's own timed wait may end first.
        waitForDcnComplete();

        synchronized (lock)
        {
          lock.notify();
          // Set in the same synchronized block as notify, so run's check-then-wait under the lock
          // sees it.
          myNotified = true;
        }
      }

      @Override
      public void stateChangeFailed(int reason) {
        Console.error(myOperationText + unitName + " failed");
        result.setOK(false);
        result.setExitCode(ExitCode.OBJECT_OPERATION_FAILED);

        synchronized (lock)
        {
          lock.notify();
          myNotified = true;
        }
      }

      @Override
      public void stateChangeRequestDenied(int reason) {
        Console.error(myOperationText + unitName + " failed");
        result.setOK(false);
        result.setExitCode(ExitCode.OBJECT_OPERATION_FAILED);

        synchronized (lock)
        {
          lock.notify();
          myNotified = true;
        }
      }

      private void waitForDcnComplete() {
        if ( oper == Operation.BLOCK )
        {
          while ( oriSite.getBlockingState() != 55 )
          {
            sleep();
          }
        }
        else if ( oper == Operation.UNBLOCK )
        {
          while ( oriSite.getBlockingState() != 57 )
          {
            sleep();
          }
        }
      }

      private void sleep() {
        // Logs the current blocking state at debug level on every poll.
        Logger.getLogger(getClass()).debug("wait for blocking state change, current state: " + oriSite.getBlockingState() );
        try {
          Thread.sleep( 1000 );
        }
        catch ( InterruptedException e )
        {
          //ignore
        }
      }
    }

    /**
     * The unit counterpart of SiteChangeStateAdapterImpl. It has the same completion polling and
     * lock signalling, but failure messages use getUnitName below.
     */
    class ChangeStateAdapterImpl extends ChangeStateAdapter {
        private Object lock;
        private Unit oriUnit;
        private OperationResult result;
        private Operation oper;
        private String unitName;

        public ChangeStateAdapterImpl(Unit unit, Object l, OperationResult res, Operation o, String name) {
            oriUnit = unit;
            lock = l;
            result = res;
            oper = o;
            unitName = name;
        }

        @Override
        public void stateChangeCompleted() {
          // waiting for master state change notification comes
          waitForDcnComplete();

            synchronized (lock)
            {
                myNotified = true;
                lock.notify();
            }
        }

        @Override
        public void stateChangeFailed(int reason) {
            Console.error(myOperationText + getUnitName() + " failed");
            result.setOK(false);
            result.setExitCode(ExitCode.OBJECT_OPERATION_FAILED);

            synchronized (lock)
            {
                myNotified = true;
                lock.notify();
            }
        }

        @Override
        public void stateChangeRequestDenied(int reason) {
            Console.error(myOperationText + getUnitName() + " failed");
            result.setOK(false);
            result.setExitCode(ExitCode.OBJECT_OPERATION_FAILED);

            synchronized (lock)
            {
                myNotified = true;
                lock.notify();
            }
        }

        private String getUnitName() {
            // Used only when the passed name is null or empty. It gives the unit name plus number,
            // or type plus variant plus number when the name is blank; for example, a unit named
            // "ABC" with number 2 gives "ABC2".
            if ( unitName == null || unitName.isEmpty() )
              return oriUnit.getUnitName() == null || oriUnit.getUnitName().trim().length() <= 0 ? new StringBuilder(oriUnit.getUnitType()+"").append(oriUnit.getVariant()).append(oriUnit.getNumber()).toString() : new StringBuilder(oriUnit.getUnitName()+"").append(oriUnit.getNumber()).toString();
            else {
              return unitName;
            }
        }

        private void waitForDcnComplete() {
          // BLOCK waits for state 55 and UNBLOCK for 57, checking once per second; for example, a
          // unit still at 57 after a block reply keeps this thread polling until it reads 55.
          if ( oper == Operation.BLOCK )
          {
            while ( oriUnit.getBlockingState() != 55 )
            {
              sleep();
            }
          }
          else if ( oper == Operation.UNBLOCK )
          {
            while ( oriUnit.getBlockingState() != 57 )
            {
              sleep();
            }
          }
        }

        private void sleep() {
          Logger.getLogger(getClass()).debug("wait for blocking state change, current state: " + oriUnit.getBlockingState() );
          try {
            Thread.sleep( 1000 );
          }
          catch ( InterruptedException e )
          {
            //ignore
          }
        }
    }


    /**
     * Completion is signalled through the shared myNotified flag and lock. A failure sets result
     * not-OK with exit code 69.
     */
    private class ResetUnitListener implements ResetModuleListener {
        private OperationResult result;
        private Object lock;
        private Unit unit;

        private ResetUnitListener(Unit gps, OperationResult res, Object lock) {
            result = res;
            this.lock = lock;
            unit = gps;
        }

        @Override
        public void moduleReseted() {
            if ( myStateChanged == false ) {
              Logger.getLogger(getClass()).debug("wait for unit state change");
              try {
                Thread.sleep( 1000 );
              }
              catch ( InterruptedException e )
              {
                //ignore
              }

              while ( myStateChanged == false )
              {
                Logger.getLogger(getClass()).debug("wait for unit state change");
                try {
                  Thread.sleep( 1000 );
                }
                catch ( InterruptedException e )
                {
                  //ignore
                }
              }

            }
            synchronized (lock) {
                result.setOK(true);
                myNotified = true;
                lock.notify();
            }
        }

        @Override
        public void resetFailed(int reason) {
            Console.error("Failed to reset unit");

            synchronized (lock) {
                result.setOK(false);
                result.setExitCode(ExitCode.OBJECT_OPERATION_FAILED);
                myNotified = true;
                lock.notify();
            }
        }
    }

    /**
     * Subscribed only for the duration of a reset-module run; it sets myStateChanged once a
     * notification shows the unit has left the resetting state.
     */
    private class UnitStateListener implements BTSNotificationListener {
      private Unit myUnit;

      public UnitStateListener( Unit unit ) {
        myUnit = unit;
      }

      @Override
      public void btsNotificationReceived( BTSMessage btsMessage ) {
        // Other message types are ignored.
        if ( btsMessage instanceof DataChangeNotif ) {
        DataChangeNotif notif = (DataChangeNotif)btsMessage;

        // unit object (10), unit state operation (23)
        if (notif.getConfigObjectType() == 10 && notif.getOperationType() == 23) {
          checkUnitStateFrom( notif );
          }
        }
      }

      /**
       * Returns the text of the first child of the first node whose name matches, ignoring case;
       * for example, "resetting" for an _state element holding that text. Nodes without children
       * are skipped, and null is returned when nothing matches.
       */
      private String getNodeValueByName( NodeList list, String name ) {
        for (int i = 0; i < list.getLength(); i++) {
          Node node = list.item( i );
          if (node.hasChildNodes() && name.equalsIgnoreCase( node.getNodeName() )) {
              return node.getFirstChild().getNodeValue();
          }
        }

        return null;
      }

      private void checkUnitStateFrom( DataChangeNotif dcn ) {
        // A missing _id, or an _exist that is missing or not a number, throws here and is only
        // logged at debug level, so the flag stays unset.
        try {
          NodeList list = dcn.getConfigObjectData();
          if ( list != null ) {
              String nodeId = getNodeValueByName( list, NODE_ID );
              String node_state = getNodeValueByName( list, NODE_STATE );
              String exist = getNodeValueByName( list, NODE_EXIST );
              if ( nodeId.equalsIgnoreCase( String.valueOf( myUnit.getId()) ) ) {
                // A missing _state does not equal RESETTING, so it counts as changed whenever
                // _exist is non-zero; for example, _state "resetting" keeps the reset waiting even
                // with _exist "1".
                if ( !RESETTING.equalsIgnoreCase( node_state ) && Integer.parseInt( exist ) != 0 ) {
                  // unit state changed
                  Logger.getLogger(getClass()).debug("Unit state changed");
                  myStateChanged = true;
                }
              }
            }
          }
          catch ( Exception e ) {
            Logger.getLogger(getClass()).debug( "Error happened when checking unit state: " +e);
          }
        }
      }
}
