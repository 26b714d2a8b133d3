/*
 * Holds the mutable state of one BTS connection: the BTSConnection handle, login, reservation,
 * connection and expired-password flags, credentials, address, Site and product. A new instance
 * reports itself logged in, connected and not reserved, and those flags stay that way until set
 * otherwise. Each accessor reads or writes one field directly, with no checks and no link between
 * fields.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.configuration.Site;
import com.nokia.em.bts.rp.master.connection.BTSConnection;

public class ConnectionInformation {
	private boolean myNeedsQueryFileTransferProtocol = true;
	/**
	 * Defaults to true, like isConnected, so both read true before any connection has been set.
	 */
	private boolean isLoggedIn = true;
	private boolean isReserved = false;
	private boolean isConnected = true;

	private boolean isPwdExpired = false;
	/**
	 * Null until setConnection is called; changing it does not update the login, reservation or
	 * connection flags.
	 */
	private BTSConnection connection;
	private boolean myGzippedCommissioningFileNeeded = false;
	private String myTRSAddress = null;
	private boolean myNewTechlogIF = false;
	private String myAddress = null;
	private Site mySite = null;

	/**
	 * Credentials start as empty strings rather than null, so getUsername and getPassword return
	 * null only if null is set explicitly.
	 */
	private String myUsername = "";
	private String myPassword = "";
	private Product myProduct;

	public void setConnection(BTSConnection c) {
		connection = c;
	}

	public BTSConnection getConnection() {
		return connection;
	}

	public void setFileTransferProtocolQueryNeeded(boolean needs) {
		myNeedsQueryFileTransferProtocol = needs;
	}

	public boolean isFileTransferProtocolQueryNeeded() {
		return myNeedsQueryFileTransferProtocol;
	}

	public void setLoggedIn(boolean b) {

		isLoggedIn = b;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public void setReserved(boolean b) {
		isReserved = b;
	}

	public boolean isReserved() {
		return isReserved;
	}

	public void setConnected(boolean b) {
		isConnected = b;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setGzippedCommissioningFileNeeded(boolean b) {
		myGzippedCommissioningFileNeeded = b;
	}

	public boolean isGzippedCommissioningFileNeeded() {
		return myGzippedCommissioningFileNeeded;
	}

	public String getTRSAddress() {
		// Returns null when unset, with no fallback to getAddress, unlike
		// BTSInformation.getTRSAddress which falls back to the BTS address.
		return myTRSAddress;
	}

	public void setTRSAddress(String address) {
		myTRSAddress = address;
	}

	public boolean isNewTechlogIF() {
		return myNewTechlogIF;
	}

	public void setNewTechlogIF(boolean b) {
		myNewTechlogIF = b;
	}

	public String getAddress() {
		return myAddress;
	}

	public void setAddress(String address) {
		myAddress = address;
	}

	public void setSite(Site site) {
		mySite = site;
	}

	public Site getSite() {
		return mySite;
	}

	public void setUsername(String username) {
		myUsername = username;
	}

	public void setPassword(String password) {
		myPassword = password;
	}

	public String getUsername() {
		return myUsername;
	}

	public String getPassword() {
		return myPassword;
	}
	
	public boolean isPwdExpired(){
		return isPwdExpired;
	}
	
	public void setPwdExpired(boolean isPwdExpired){
		// The this qualifier is needed because the parameter shadows the field of the same name.
		this.isPwdExpired = isPwdExpired;
	}

	public Product getProduct() {
		return myProduct;
	}

	public void setProduct(Product product) {
		this.myProduct = product;
	}
}
