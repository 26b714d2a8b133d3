package com.nokia.em.bts.coreasset.application.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A release is identified by technology and minor version; the release string is only a label.
 */
public class Product {
	public enum TechType {
		BTS,
		WLBTS,
		LTEBTS,
		TDLTEBTS,
		BTSSC,
		TDBTSSC,
		FLCBTS,
		TLCBTS,
		FLAPBTS,
		TLAPBTS
	}
	
	private TechType myTechType;
	
	private int myMinorVersion;
	
	private String myReleaseVersion;
	
	private Map<String, String> myAdptVersionMap = new HashMap<>();
	
	public static final String ADAPTATION_NOKLTE = "NOKLTE";
	
	/**
	 * Minor numbers only order releases of the same technology, e.g. LN70 (60) is before FL15A
	 * (70), while LTEBTS 60 and TDLTEBTS 60 are not comparable.
	 */
	public static Product LN70 = new Product(TechType.LTEBTS, 60, "LN7.0");
	
	public static Product LNF70 = new Product(TechType.BTSSC, 20, "LNF7.0");
	
	public static Product LNT50 = new Product(TechType.TDLTEBTS, 40, "LNT5.0");
	
	public static Product LNZ50 = new Product(TechType.TDBTSSC, 10, "LNZ5.0");
	
	public static Product FL15A = new Product(TechType.LTEBTS, 70, "FL15A");

	public static Product FL16 = new Product(TechType.LTEBTS, 80, "FL16");
	
	public static Product FL16A = new Product(TechType.LTEBTS, 85, "FL16A");
	
	public static Product TL15A = new Product(TechType.TDLTEBTS, 50, "TL15A");

	public static Product TL16 = new Product(TechType.TDLTEBTS, 60, "TL16");
	
	public static Product TL16A = new Product(TechType.TDLTEBTS, 65, "TL16A");
	
	public static Product FLF15A = new Product(TechType.BTSSC, 30, "FLF15A");

	public static Product FLF16 = new Product(TechType.BTSSC, 40, "FLF16");
	
	public static Product FLF16A = new Product(TechType.BTSSC, 45, "FLF16A");
	
	public static Product TLF15A = new Product(TechType.TDBTSSC, 20, "TLF15A");

	public static Product TLF16 = new Product(TechType.TDBTSSC, 30, "TLF16");
	
	public static Product TLF16A = new Product(TechType.TDBTSSC, 35, "TLF16A");
	
	/**
	 * The FLAP and TLAP releases keep the FLC and TLC labels.
	 */
	public static Product FLAP15A = new Product(TechType.FLAPBTS, 0, "FLC15A");

	public static Product FLAP16 = new Product(TechType.FLAPBTS, 10, "FLC16");
	
	public static Product  TLAP15A = new Product(TechType.TLAPBTS, 0, "TLC15A");

	public static Product TLAP16 = new Product(TechType.TLAPBTS, 10, "TLC16");
	
	public static Product WBTS16 = new Product(TechType.BTS, 70, "WBTS16");
	
	public static Product WBTS17 = new Product(TechType.BTS, 75, "WBTS17");
	
	/**
	 * Constructor
	 * @param techType TechType enum
	 * @param minor Minor Version
	 * @param releaseVersion Release Version
	 */
	public Product(final TechType techType,
			final int minor,
			final String releaseVersion) {
		this.myTechType = techType;
		this.myMinorVersion = minor;
		this.myReleaseVersion = releaseVersion;
	}

	/**
	 * Get Tech Type
	 * @return the techType
	 */
	public TechType getTechType() {
		return myTechType;
	}


	/**
	 * Get Minor Version
	 * @return the minorVersion
	 */
	public int getMinorVersion() {
		return myMinorVersion;
	}

	/**
	 * Get Full Release Version
	 * @return the releaseVersion
	 */
	public String getReleaseVersion() {
		return myReleaseVersion;
	}

	/**
	 * Check if this is before the specified version
	 * @param prod Product Object to compare with
	 * @return true if this is before the specified version
	 */
	public boolean isBefore(Product prod) {
		// Products of different technologies are never before, after or since each other.
		if ((getTechType() == prod.getTechType()) && (getMinorVersion() < prod.getMinorVersion())){
			return true;
		}
		return false;
	}

	/**
	 * Check if this is after the specified version
	 * @param prod product to compare with
	 * @return true if this is after the specified version
	 */
	public boolean isAfter(Product prod) {
		if ((getTechType() == prod.getTechType()) && (getMinorVersion() > prod.getMinorVersion())) {
			return true; 
		}
		return false;
	}

	/**
	 * Check if this is the same as or later than the specified version
	 * @param prod Product object to compare with
	 * @return true if this is the same as or later than the specified version
	 */
	public boolean isSince(Product prod) {
		if ((getTechType() == prod.getTechType()) && (getMinorVersion() >= prod.getMinorVersion())) {
			return true; 
		}
		return false;
	}
	
	/**
	 * The release string and the adaptation map are not compared, so two releases with the same
	 * type and minor are equal.
	 */
	@Override
	public boolean equals(Object obj) {
        if (! (obj instanceof Product)) {
            return false;
        }
        Product prod = (Product) obj;
        if ((myTechType == prod.getTechType()) && (myMinorVersion == prod.getMinorVersion()) ){
            return true;
        } else {
            return false;
        }
    }

	/**
	 * @return the adptVersionMap
	 */
	public Map<String, String> getAdptVersionMap() {
		// The live map is returned, so callers change the shared static product instances.
		return myAdptVersionMap;
	}
	
	@Override
	public int hashCode() {
		// Built from the same two fields as equals.
		return myTechType.toString().hashCode() + myMinorVersion;
	}
}
