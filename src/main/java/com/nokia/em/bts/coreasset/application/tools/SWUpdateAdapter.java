/*
 * Implements every SWUpdateListener callback as an empty method, so a listener can extend it and
 * override only the phases it reacts to. Any phase that is not overridden is ignored.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * SWUpdateListener that ignores every phase; subclasses override what they follow.
 */
public class SWUpdateAdapter implements SWUpdateListener
{
	public void connected(String btsAddress) {
	}

	public void unzipFailed() {
	}

	public void updateStarted(String btsAddress) {
	}

	public void updateFinished(String btsAddress) {
	}

	public void updateFailed(String btsAddress, String failReason) {
	}

	public void updateCancelled(String btsAddress) {
	}

	public void updateCancelFailed(String btsAddress, String failReason) {
	}

	public void resetNeeded(String btsAddress, boolean needed) {
	}

	public void resetStarted(String btsAddress) {
	}

	public void resetFinished(String btsAddress) {
	}

	public void resetFailed(String btsAddress) {
	}
}
