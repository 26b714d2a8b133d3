/*
 * Holds what is known about one BTS: its address, an optional TRS address, login credentials, a
 * product and state flags such as the retry count, an ongoing marker and whether a file transfer
 * protocol query, a gzipped commissioning file or the new techlog interface applies. Each field is
 * read and written through its own accessor with no validation, and getTRSAddress is the one
 * getter with logic, falling back to the BTS address.
 */
package com.nokia.em.bts.coreasset.application.util;

public class BTSInformation {

    private String myBTSAddress;
    /**
     * Null means no separate TRS address was given; getTRSAddress then answers with myBTSAddress
     * instead.
     */
    private String myTRSAddress = null;
    private String myUserName;
    private String myPassword;
    private int myRetryCount = 0;
    private boolean myOngoing = false;
    /**
     * Starts true, so a query counts as needed until setFileTransferProtocolQueryNeeded(false) is
     * called.
     */
    private boolean myNeedsQueryFileTransferProtocol = true;

    // BTS TYPE definitions
    public static final int TECHTYPE_WCDMA = 0;
    /**
     * The TECHTYPE values 0 to 3 are plain ints; no field of this class holds one.
     */
    public static final int TECHTYPE_LTE = 1;
    public static final int TECHTYPE_FZC = 2;
    public static final int TECHTYPE_FZCAP = 3;

    private boolean myGzippedCommissioningFileNeeded = false;
    private boolean myNewTechlogIF = false;
    private Product myProduct;

    // empty constructor
    public BTSInformation() {
    }

    // constructing with just the BTS address when we don't really know anything
    // else
    public BTSInformation(String btsAddress) {
        myBTSAddress = btsAddress;
    }

    /**
     * User name and password have no setters, so only this constructor fills them; the other two
     * constructors leave both null.
     */
    public BTSInformation(String btsAddress, String userName, String password) {
        myBTSAddress = btsAddress;
        myUserName = userName;
        myPassword = password;
    }

    public String getBTSAddress() {
        return myBTSAddress;
    }

    public void setBTSAddress(String btsAddress) {
        myBTSAddress = btsAddress;
    }

    public void setTRSAddress(String trsAddress) {
        myTRSAddress = trsAddress;
    }

    public String getTRSAddress() {
        // For example, with the BTS address set and no TRS address set, this returns the BTS
        // address; calling setTRSAddress(null) later makes it fall back again.
        return myTRSAddress == null ? myBTSAddress : myTRSAddress;
    }

    public String getUserName() {
        return myUserName;
    }

    public String getPassword() {
        return myPassword;
    }

    public void setRetryCount(int count) {
        myRetryCount = count;
    }

    public int getRetryCount() {
        return myRetryCount;
    }

    public void setOngoing(boolean b) {
        myOngoing = b;
    }

    public boolean isOngoing() {
        return myOngoing;
    }

    public void setFileTransferProtocolQueryNeeded(boolean needs) {
        myNeedsQueryFileTransferProtocol = needs;
    }

    public boolean isFileTransferProtocolQueryNeeded() {
        return myNeedsQueryFileTransferProtocol;
    }

    public void setGzippedCommissioningFileNeeded(boolean b) {
        myGzippedCommissioningFileNeeded = b;
    }

    public boolean isGzippedCommissioningFileNeeded() {
        return myGzippedCommissioningFileNeeded;
    }

    public boolean isNewTechlogIF() {
        return myNewTechlogIF;
    }

    public void setNewTechlogIF(boolean b) {
        myNewTechlogIF = b;
    }

    public void setProduct(Product prod) {
        myProduct = prod;
    }

    public Product getProduct() {
        return myProduct;
    }
}
