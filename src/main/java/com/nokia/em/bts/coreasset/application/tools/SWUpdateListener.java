/*
 * Callbacks for the phases of a SW update of one site: connection, unzip, update, cancel and
 * reset, each with success or failure.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * Follows the phases of a SW update of a site.
 */
public interface SWUpdateListener
{
	void connected(String btsAddress);

	/**
	 * The only callback without a site address.
	 */
	void unzipFailed();

	void updateStarted(String btsAddress);

	void updateFinished(String btsAddress);

	void updateFailed(String btsAddress, String failReason);

	void updateCancelled(String btsAddress);

	void updateCancelFailed(String btsAddress, String failReason);

	void resetNeeded(String btsAddress, boolean needed);

	void resetStarted(String btsAddress);

	void resetFinished(String btsAddress);

	void resetFailed(String btsAddress);
}
