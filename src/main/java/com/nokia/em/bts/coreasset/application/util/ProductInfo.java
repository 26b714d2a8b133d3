package com.nokia.em.bts.coreasset.application.util;

/**
 * Release checks on a site's product. Each check is false for an unknown (null) product, and a
 * release compares only with releases of its own technology.
 */
public final class ProductInfo
{
	/**
	 * getProduct matches only these labels, so any other release yields null and every check below
	 * is false for it.
	 */
	private static final Product[] KNOWN = { Product.LN70, Product.LNF70, Product.LNT50, Product.LNZ50,
			Product.FL15A, Product.FL16, Product.FL16A, Product.TL15A, Product.TL16, Product.TL16A,
			Product.FLF15A, Product.FLF16, Product.FLF16A, Product.TLF15A, Product.TLF16, Product.TLF16A,
			Product.FLAP15A, Product.FLAP16, Product.TLAP15A, Product.TLAP16, Product.WBTS16, Product.WBTS17 };
	private static final Product[] LTE_OR_SC_15A = { Product.FL15A, Product.TL15A, Product.FLF15A,
			Product.TLF15A, Product.FLAP15A, Product.TLAP15A };

	private ProductInfo() {
	}

	/**
	 * The known product whose release label is the given one, ignoring case, or null.
	 */
	public static Product getProduct(String release) {
		for (Product p : KNOWN) {
			if (p.getReleaseVersion().equalsIgnoreCase(release)) {
				return p;
			}
		}
		return null;
	}

	public static boolean isWBTS(Product p) {
		return p != null && (p.getTechType() == Product.TechType.BTS || p.getTechType() == Product.TechType.WLBTS);
	}

	public static boolean isBeforeWBTS16(Product p) {
		return p != null && p.isBefore(Product.WBTS16);
	}

	public static boolean isSinceWBTS16(Product p) {
		return p != null && p.isSince(Product.WBTS16);
	}

	/**
	 * True as soon as p is before any one of the six 15A releases; a null p gives false.
	 */
	public static boolean isBeforeLTEOrSC15A(Product p) {
		for (Product r : LTE_OR_SC_15A) {
			if (p != null && p.isBefore(r)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact match only, so a later release is not 15A; a null p never matches because r is never
	 * null.
	 */
	public static boolean isLTEOrSC15A(Product p) {
		for (Product r : LTE_OR_SC_15A) {
			if (r.equals(p)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAfterLTEOrSC15A(Product p) {
		for (Product r : LTE_OR_SC_15A) {
			if (p != null && p.isAfter(r)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the FL15A and TL15A lines count here; the FLF, TLF, FLAP and TLAP 15A releases are not
	 * compared.
	 */
	public static boolean isAfterLTE15A(Product p) {
		return p != null && (p.isAfter(Product.FL15A) || p.isAfter(Product.TL15A));
	}

	public static boolean isSinceLTE16A(Product p) {
		return p != null && (p.isSince(Product.FL16A) || p.isSince(Product.TL16A));
	}

	/**
	 * Since the RL70 releases: LN7.0, LNF7.0, LNT5.0 and LNZ5.0, and every FLC and TLC release.
	 */
	public static boolean isSinceRL70(Product p) {
		return p != null && (p.isSince(Product.LN70) || p.isSince(Product.LNF70) || p.isSince(Product.LNT50)
				|| p.isSince(Product.LNZ50) || p.isSince(Product.FLAP15A) || p.isSince(Product.TLAP15A));
	}
}
