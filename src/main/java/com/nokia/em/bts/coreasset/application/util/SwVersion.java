package com.nokia.em.bts.coreasset.application.util;

/**
 * The SW versions of a site.
 */
public class SwVersion
{
	/**
	 * Null when the version file has no passiveSwVersion element.
	 */
	private String myPassiveSwVersion;

	public SwVersion(String passiveSwVersion) {
		myPassiveSwVersion = passiveSwVersion;
	}

	public String getPassiveSwVersion() {
		return myPassiveSwVersion;
	}
}
